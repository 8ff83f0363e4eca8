/*
 * Reports whether the package named below is installed, returning false when the lookup throws.
 */
package lorlelix.andrew.worklog;

import android.content.Context;

class PaidCheck
{
	static boolean paidCheck(Context baseContext)
	{
		String PaidPackageName = "lorlelix.andrew.worklogkey";
		try
		{
			baseContext.getPackageManager().getPackageInfo(PaidPackageName, 0);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
