/*
 * Picks the app theme style from the global preference file: a theme value of 1 gives the dark
 * style, and any other value, including an unset key, gives the light one.
 */
package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;

class ThemeSwitcher
{
    Context mainContext;

    ThemeSwitcher(Context passedC)
    {
        mainContext = passedC;
    }

    int themeSwitch()
    {
        int styleId;
        SharedPreferences globalPrefs;

        globalPrefs = mainContext.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);

        if (globalPrefs.getInt("theme", 0) == 1)
            styleId = R.style.CustomThemeDark_AppTheme;

        else
            styleId = R.style.CustomThemeLight_AppTheme;

        return styleId;
    }
}
