/*
 * Holds shared date and time formatters as static constants, all built with the device's default
 * locale when the class loads, so other code can format timestamps without creating its own.
 */
package lorlelix.andrew.worklog;

import android.app.Activity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Keys extends Activity {

    /*
        Common date/time objects
    */
    public static final DateFormat dateWithDay = new SimpleDateFormat("EEE, MMM d, yyyy",
            Locale.getDefault());
    /**
     * 12-hour clock with an AM/PM marker, such as 9:05 PM.
     */
    public static final DateFormat timeText = new SimpleDateFormat("h:mm a",
            Locale.getDefault());
    /**
     * 24-hour clock with no leading zero on the hour, such as 21:05 or 9:05.
     */
    public static final DateFormat timeText24 = new SimpleDateFormat("H:mm",
            Locale.getDefault());
    public static final DateFormat defaultDateFormat = new SimpleDateFormat("MMM d, yyyy",
            Locale.getDefault());

    /*
        Date formats
    */
    public static final DateFormat dateFormatDayMDY =new SimpleDateFormat("EEE, MMM d/yy",
            Locale.getDefault());
    /**
     * These numeric formats differ in field order: month first, day first, then year first with a
     * four-digit year.
     */
    public static final DateFormat dateFormatMDY =new SimpleDateFormat("MM/dd/yy",
            Locale.getDefault());
    public static final DateFormat dateFormatDMY =new SimpleDateFormat("dd/MM/yy",
            Locale.getDefault());
    public static final DateFormat dateFormatYMD =new SimpleDateFormat("yyyy/MM/dd",
            Locale.getDefault());
    public static final DateFormat dateFormatDayMD =new SimpleDateFormat("EEE, MMM d",
            Locale.getDefault());
    public static final DateFormat dateFormatDayDMONY =new SimpleDateFormat("EEE d, MMM yy",
            Locale.getDefault());
    public static final DateFormat dateFormatDayMONDY =new SimpleDateFormat("EEE, MMM d, yyyy",
            Locale.getDefault());

}
