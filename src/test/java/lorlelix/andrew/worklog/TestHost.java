package lorlelix.andrew.worklog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

/**
 * What the tests ask of the host: run the main looper's pending work, and install the paid key package.
 */
final class TestHost {

    private TestHost() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs the key package that PaidCheck looks for, as buying the paid version does. */
    static void installKey(Context context) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "lorlelix.andrew.worklogkey";
        shadowOf(context.getPackageManager()).installPackage(pi);
    }
}
