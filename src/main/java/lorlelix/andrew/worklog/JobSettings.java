/*
 * Lets the user edit one job's settings and keeps them in a SharedPreferences file chosen per job.
 * The settings are the pay period, the first day of the week, auto-rounding, the hours display
 * format, three auto-break rows and a list of quick shifts. onCreate works out which prefs file to
 * use from the "job" intent extra and a DBAdapter lookup, then loads the stored values into the
 * widgets. onSaveClick writes the widgets back and runs from the Up button, the save action and
 * the back key. Quick shift and auto-break switch changes are written at once instead. The static
 * calStart and jobPrefs fields are shared with the static nested DatePickerFragment, which writes
 * the chosen pay start date into calStart.
 */
package lorlelix.andrew.worklog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also serves as the click listener for the pay start text, which opens the date picker. It also
 * receives the start/end pair from QuickShiftTimePicker through onTimeSetComplete.
 */
public class JobSettings extends AppCompatActivity implements View.OnClickListener,
        QuickShiftTimePicker.OnCompleteListener {

    /**
     * Holds the pay start date in milliseconds. It is static because the static DatePickerFragment
     * writes to it directly. onCreate sets it to a 99 ms placeholder. Saving divides by 1000, so
     * that placeholder is stored as 0 seconds if no date is ever picked.
     */
    private static Calendar calStart;
    /**
     * Opened once in onCreate and used by every later read and write in this activity, including
     * the quick shift listener and the date fragment's host.
     */
    private static SharedPreferences jobPrefs;
    /**
     * Assigned only in onResume when analytics is enabled; sendAnalytics skips sending while it is
     * still null.
     */
    private Tracker analyticsTracker;

    // Layout intake fields
    private CheckBox autoCheck1;
    private CheckBox autoCheck2;
    private CheckBox autoCheck3;
    private EditText autoHours1;
    private EditText autoHours2;
    private EditText autoHours3;
    private Spinner autoRoundingSpinner;
    private EditText autoMinutes1;
    private EditText autoMinutes2;
    private EditText autoMinutes3;
    private Spinner dayOfWeekSpinner;
    private Spinner hoursDisplaySpinner;
    private TextView payStartInput;
    private EditText payLengthInput;
    private Spinner payModeInput;

    /**
     * App-wide prefs file, read for the analytics switch and passed to MultiUse.formatTime when
     * quick shift times are shown.
     */
    SharedPreferences globalPrefs;
    /**
     * Sent to each sub-settings screen as the "passedPrefs" extra, so those screens edit the same
     * file as this one.
     */
    String jobPrefsFileName;
    /**
     * Created at field initialisation with this activity as context; it is opened and closed only
     * around the job lookup in onCreate.
     */
    DBAdapter db = new DBAdapter(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout is
        // styled with it.
        ThemeSwitcher tSwitch = new ThemeSwitcher(this);
        setTheme(tSwitch.themeSwitch());
        tSwitch.mainContext = null;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_settings);

        // Gen toolbar
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        final ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Setup the actual fields
        setTitle(getResources().getString(R.string.job_settings));
        // Same file name as the default job prefs file below, so a screen opened with no job edits
        // the global file.
        globalPrefs = getSharedPreferences("lorlelix.andrew.worklog", MODE_PRIVATE);

        jobPrefsFileName = "lorlelix.andrew.worklog";

        // Check incoming intent for a job
        Intent passedData = getIntent();
        // Without a "job" extra the file name stays the global one and the title stays the plain
        // settings title.
        if(passedData.getExtras() != null) {
            if(passedData.hasExtra("job")) {
                String passedJob = passedData.getStringExtra("job");

                // Gen the title to say the job name
                db.open();
                // The title names the job only when the jobs table exists; otherwise the generic
                // title set above remains.
                if(db.jobsTableExist()) {
                    setTitle(passedJob + " " + getResources().getString(R.string.action_settings));
                }
                // Default reference that maps to the global prefs file; it also remains when the
                // table is missing.
                String jobReference = "shifts";
                if(db.jobsTableExist()) {
                    try {
                        // If the lookup fails, jobReference stays "shifts" and the global prefs
                        // file is used.
                        jobReference = db.getJobReference(passedJob);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                // Any reference other than "shifts" gets its own prefs file named "lorlelix."
                // plus the reference.
                if(jobReference.compareTo("shifts") != 0) {
                    // For example, a reference of "job2" opens the file "lorlelix.job2".
                    jobPrefsFileName = "lorlelix." + jobReference;
                }

                // The database is opened only for this lookup and closed before any prefs are
                // read.
                db.close();
            }
        }

        // Open the prefs file based on this activity's job reference
        jobPrefs = getSharedPreferences(jobPrefsFileName, MODE_PRIVATE);

        calStart = Calendar.getInstance();
        // 99 ms is a placeholder start value that is replaced if a saved start date exists or the
        // user picks one.
        calStart.setTimeInMillis(99);

        payLengthInput = findViewById(R.id.editText_payLength);
        payModeInput = findViewById(R.id.spinner_payMode);
        payStartInput = findViewById(R.id.button_payStart);

        // Match the pay start text color to the pay length field
        ColorStateList oldColors = payLengthInput.getTextColors();
        payStartInput.setTextColor(oldColors);

        // Gets current length options, gens with defaults if N/A
        int payLength = jobPrefs.getInt("payLength", 0);
        long payStart = jobPrefs.getLong("payStart", 0);
        // When no mode is saved, the default is whatever position the spinner already shows from
        // the layout.
        int payMode = jobPrefs.getInt("payMode", payModeInput.getSelectedItemPosition());

        // A saved length of 0 means unset, so the field stays empty and shows its hint.
        if(payLength != 0) {
            payLengthInput.setText(payLength + "");
        }
        payModeInput.setSelection(payMode);

        // 0 means no date was saved and 1 is the marker onSaveClick writes for spinner position 3,
        // so neither shows a date. Other values are seconds, for example 1000 s becomes 1,000,000
        // ms.
        if(payStart != 0 && payStart != 1) {
            calStart.setTimeInMillis(payStart * 1000);
            setPayStartText();
        }

        // The pay start view is a button-like TextView; its click is handled by onClick below.
        payStartInput.setOnClickListener(this);

        // Must run after jobPrefs is opened, because it reads "showQuickShifts" and may build the
        // list from the stored quick shifts.
        initializeQuickShift();

        // Migrate the old first day pref to the new one
        if(jobPrefs.getBoolean("firstDay", false)) {
            // Only a true "firstDay" is migrated, to position 1. A false flag is left in place and
            // the new pref falls back to 0.
            jobPrefs.edit().putInt("first_day_pref", 1).apply();
            jobPrefs.edit().remove("firstDay").apply();
        }

        dayOfWeekSpinner = findViewById(R.id.spinner_dayOfWeek);
        // The stored value is the spinner position itself, so reordering the spinner entries would
        // change its meaning.
        dayOfWeekSpinner.setSelection(jobPrefs.getInt("first_day_pref", 0));

        // Set up auto-rounding
        autoRoundingSpinner = findViewById(R.id.spinner_auto_round);
        // Stored minutes are mapped to spinner positions: 0→0, 5→1, 10→2, 15→3, 30→4, 60→5 and
        // 6→6. Any other stored value shows position 0. This table must stay the reverse of the
        // one in onSaveClick.
        int roundSelection = 0;
        if(jobPrefs.getInt("auto_rounding", 0) == 0) roundSelection = 0;
        else if(jobPrefs.getInt("auto_rounding", 0) == 5) roundSelection = 1;
        else if(jobPrefs.getInt("auto_rounding", 0) == 10) roundSelection = 2;
        else if(jobPrefs.getInt("auto_rounding", 0) == 15) roundSelection = 3;
        else if(jobPrefs.getInt("auto_rounding", 0) == 30) roundSelection = 4;
        else if(jobPrefs.getInt("auto_rounding", 0) == 60) roundSelection = 5;
        else if(jobPrefs.getInt("auto_rounding", 0) == 6) roundSelection = 6;
        autoRoundingSpinner.setSelection(roundSelection);

        // Set up hours display
        hoursDisplaySpinner = findViewById(R.id.spinner_hours_display);
        // Like the first day pref, "tdformat" stores the spinner position directly.
        hoursDisplaySpinner.setSelection(jobPrefs.getInt("tdformat", 0));

        // Auto-Break EditText initialization //
        // Hours after which a break is subtracted
        autoHours1 = findViewById(R.id.editText_after1);
        autoHours2 = findViewById(R.id.editText_after2);
        autoHours3 = findViewById(R.id.editText_after3);

        // Minutes to subtract
        autoMinutes1 = findViewById(R.id.editText_subtract1);
        autoMinutes2 = findViewById(R.id.editText_subtract2);
        autoMinutes3 = findViewById(R.id.editText_subtract3);

        // Checkboxes
        autoCheck1 = findViewById(R.id.checkBox_enable1);
        autoCheck2 = findViewById(R.id.checkBox_enable2);
        autoCheck3 = findViewById(R.id.checkBox_enable3);

        // Checks saved preferences for auto-break and sets hours boxes to these values
        // Row 1
        if(jobPrefs.getInt("subbreak1", 0) != 0) {
            autoMinutes1.setText("" + jobPrefs.getInt("subbreak1", 0));
        }
        if(jobPrefs.getFloat("addbreak1", 0) != 0) {
            autoHours1.setText("" + jobPrefs.getFloat("addbreak1", 0));
        }
        // rowEnable shows or hides the row's input layout and enables its labels; the checkbox
        // mirrors the saved enable flag.
        if(jobPrefs.getBoolean("enablebreak1", false)) {
            rowEnable(true, 1);
            autoCheck1.setChecked(true);
        } else {
            rowEnable(false, 1);
        }

        // Row 2
        if(jobPrefs.getInt("subbreak2", 0) != 0) {
            autoMinutes2.setText("" + jobPrefs.getInt("subbreak2", 0));
        }
        if(jobPrefs.getFloat("addbreak2", 0) != 0) {
            autoHours2.setText("" + jobPrefs.getFloat("addbreak2", 0));
        }
        if(jobPrefs.getBoolean("enablebreak2", false)) {
            rowEnable(true, 2);
            autoCheck2.setChecked(true);
        } else {
            rowEnable(false, 2);
        }

        // Row 3
        if(jobPrefs.getInt("subbreak3", 0) != 0) {
            autoMinutes3.setText("" + jobPrefs.getInt("subbreak3", 0));
        }
        if(jobPrefs.getFloat("addbreak3", 0) != 0) {
            autoHours3.setText("" + jobPrefs.getFloat("addbreak3", 0));
        }
        if(jobPrefs.getBoolean("enablebreak3", false)) {
            rowEnable(true, 3);
            autoCheck3.setChecked(true);
        } else {
            rowEnable(false, 3);
        }

        // Check saved preference to check/uncheck autobreaks
        if(jobPrefs.getBoolean("autobreak", false)) {
            Switch autobreakToggle = findViewById(R.id.toggleButton_autoBreak);
            autobreakToggle.setChecked(true);
            findViewById(R.id.Layout_autobreak).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.Layout_autobreak).setVisibility(View.GONE);
            rowEnable(false, 1);
            rowEnable(false, 2);
            rowEnable(false, 3);

            autoCheck1.setEnabled(false);
            autoCheck2.setEnabled(false);
            autoCheck3.setEnabled(false);
        }
    }

    /**
     * The "showQuickShifts" default is true, so a job with no saved choice shows the list. The
     * switch is set to match without going through onShowQuickShiftsClick.
     */
    private void initializeQuickShift() {
        if(jobPrefs.getBoolean("showQuickShifts", true)) {
            showQuickShiftList(true);
            ((Switch) findViewById(R.id.toggleButton_quickShifts)).setChecked(true);
        } else {
            showQuickShiftList(false);
            ((Switch) findViewById(R.id.toggleButton_quickShifts)).setChecked(false);
        }
    }

    /**
     * Each of these launchers starts a sub-settings screen with the same prefs file name, so
     * per-job settings stay together.
     */
    public void onTrackingSettingsClick(View v) {
        Intent intent = new Intent(getApplicationContext(), SettingsTracking.class);
        intent.putExtra("passedPrefs", jobPrefsFileName);
        startActivity(intent);
    }

    public void onWagesSettingsClick(View v) {
        Intent intent = new Intent(getApplicationContext(), SettingsWages.class);
        intent.putExtra("passedPrefs", jobPrefsFileName);
        startActivity(intent);
    }

    public void onOvertimeSettingsClick(View v) {
        Intent intent = new Intent(getApplicationContext(), SettingsOvertime.class);
        intent.putExtra("passedPrefs", jobPrefsFileName);
        startActivity(intent);
    }

    public void onRaisesSettingsClick(View v) {
        Intent intent = new Intent(getApplicationContext(), SettingsRaises.class);
        intent.putExtra("passedPrefs", jobPrefsFileName);
        startActivity(intent);
    }

    public void onShiftDifferentialSettingsClick(View v) {
        Intent intent = new Intent(getApplicationContext(), SettingsShiftDifferential.class);
        intent.putExtra("passedPrefs", jobPrefsFileName);
        startActivity(intent);
    }

    public void onSpreadsheetSettingsClick(View v) {
        Intent intent = new Intent(getApplicationContext(), SettingsSpreadsheet.class);
        intent.putExtra("passedPrefs", jobPrefsFileName);
        startActivity(intent);
    }

    /**
     * performClick toggles the switch and runs its click handling, so a tap on the surrounding row
     * acts like a tap on the switch.
     */
    public void toggleAutoBreakClick(View v) {
        findViewById(R.id.toggleButton_autoBreak).performClick();
    }

    /**
     * Runs after the switch has flipped, so isChecked is the new state. The "autobreak" flag is
     * saved immediately, while row values wait for onSaveClick.
     */
    public void onAutoBreakEnableClick(View v) {
        Switch autobreakToggle = findViewById(R.id.toggleButton_autoBreak);
        // If enabled, check which checkboxes were already checked and enable them if they were checked previously
        if(autobreakToggle.isChecked()) {
            sendAnalytics("job_settings", "autobreak on");
            findViewById(R.id.Layout_autobreak).setVisibility(View.VISIBLE);
            // Only rows whose checkbox was left checked are shown again; unchecked rows stay
            // hidden.
            if(autoCheck1.isChecked()) {
                rowEnable(true, 1);
            }
            if(autoCheck2.isChecked()) {
                rowEnable(true, 2);
            }
            if(autoCheck3.isChecked()) {
                rowEnable(true, 3);
            }
            jobPrefs.edit().putBoolean("autobreak", true).apply();
            autoCheck1.setEnabled(true);
            autoCheck2.setEnabled(true);
            autoCheck3.setEnabled(true);
        } else {
            findViewById(R.id.Layout_autobreak).setVisibility(View.GONE);
            rowEnable(false, 1);
            rowEnable(false, 2);
            rowEnable(false, 3);
            jobPrefs.edit().putBoolean("autobreak", false).apply();
            autoCheck1.setEnabled(false);
            autoCheck2.setEnabled(false);
            autoCheck3.setEnabled(false);
        }
    }

    /**
     * Only shows or hides the row; the "enablebreak" flags are written in onSaveClick from the
     * checkbox state.
     */
    public void onCheckClick(View v) {
        switch(v.getId()) {
            case R.id.checkBox_enable1:
                rowEnable(((CheckBox) v).isChecked(), 1);
                break;
            case R.id.checkBox_enable2:
                rowEnable(((CheckBox) v).isChecked(), 2);
                break;
            case R.id.checkBox_enable3:
                rowEnable(((CheckBox) v).isChecked(), 3);
                break;
        }
    }

    /**
     * Each list item's tag under layout_quickShift_list holds its index. The list is reloaded from
     * prefs on each click, so the count matches what was used to build the views.
     */
    View.OnClickListener quickShiftItemListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Get the pref object
            ArrayList<long[]> quickShiftList = MultiUse.getQuickShiftList(jobPrefs);

            int numOfQuickShifts = quickShiftList.size();
            int itemClicked = (Integer) v.getTag(R.id.layout_quickShift_list);

            // The tag equals the list size only on the trailing "new" item, which opens the time
            // picker. The chosen pair comes back through onTimeSetComplete.
            if(itemClicked == numOfQuickShifts) {
                DialogFragment newFragment = new QuickShiftTimePicker();
                Bundle args = new Bundle();
                args.putString("type", "start");
                newFragment.setArguments(args);
                newFragment.show(getSupportFragmentManager(), "start timePicker");
            } else {
                // Open the delete context menu
                registerForContextMenu(v);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        }
    };

    public void toggleQuickShiftClick(View v) {
        findViewById(R.id.toggleButton_quickShifts).performClick();
    }

    /**
     * Both branches save the new state at once and rebuild or clear the list to match.
     */
    public void onShowQuickShiftsClick(View v) {
        Switch quickShiftsToggle = findViewById(R.id.toggleButton_quickShifts);
        if(quickShiftsToggle.isChecked()) {
            sendAnalytics("Quick Shifts", "Enable Quick Shifts");
            sendAnalytics("job_settings", "quick shift on");
            showQuickShiftList(true);
            jobPrefs.edit().putBoolean("showQuickShifts", true).apply();
        } else {
            showQuickShiftList(false);
            sendAnalytics("Quick Shifts", "Disable Quick Shifts");
            jobPrefs.edit().putBoolean("showQuickShifts", false).apply();
        }
    }

    /**
     * The true branch only appends views, so refreshing needs a call with false first to remove
     * the old items; onTimeSetComplete and onContextItemSelected do this.
     */
    private void showQuickShiftList(boolean show) {
        LinearLayout quickShiftListHolder = findViewById(R.id.layout_quickShift_list);
        final View qsLine = findViewById(R.id.View_line_quickShift);

        if(show) {
            quickShiftListHolder.setVisibility(View.VISIBLE);
            qsLine.setVisibility(View.VISIBLE);

            // Gets the list of quick shifts
            ArrayList<long[]> quickShiftList = MultiUse.getQuickShiftList(jobPrefs);

            // Generates params for quickshift list items
            LinearLayoutCompat.LayoutParams itemParams =
                    new LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                            1
                    );
            // Converts 10 dp to pixels with +0.5 for rounding; at density 2.0, 10 * 2.0 + 0.5 =
            // 20.5 truncates to 20 px.
            final float scale = getResources().getDisplayMetrics().density;
            final int dpAsPixels = (int) (10 * scale + 0.5f);

            // If we have quickshift data, list each saved quick shift
            if(quickShiftList.size() > 0) {
                // One item per stored pair, in the list's stored order; an empty list skips
                // straight to the "new" item.
                for(int i = 0; quickShiftList.size() > i; i++) {
                    TextView quickShiftItem = new TextView(this);
                    quickShiftItem.setLayoutParams(itemParams);
                    quickShiftItem.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
                    setViewTouchFeedback(quickShiftItem);

                    // Gets the Long QS pair, converts it for human reading, and sets it in the listitem
                    long[] quickShiftPair = quickShiftList.get(i);
                    String displayString = quickShiftPairToString(quickShiftPair);
                    quickShiftItem.setText(displayString);
                    quickShiftItem.setOnClickListener(quickShiftItemListener);
                    // The index tag is what the click listener and the context menu use to find
                    // the pair in a freshly loaded list.
                    quickShiftItem.setTag(R.id.layout_quickShift_list, i);

                    quickShiftListHolder.addView(quickShiftItem);
                }
            }

            // Add New QS item
            TextView quickShiftItem = new TextView(this);
            quickShiftItem.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
            setViewTouchFeedback(quickShiftItem);
            quickShiftItem.setLayoutParams(itemParams);
            quickShiftItem.setText(getResources().getText(R.string.new_quick_shift));
            quickShiftItem.setOnClickListener(quickShiftItemListener);
            // With three saved shifts the items are tagged 0, 1, 2 and this item 3, which is the
            // size that marks it as "new".
            quickShiftItem.setTag(R.id.layout_quickShift_list, quickShiftList.size());
            quickShiftListHolder.addView(quickShiftItem);
        } else {
            quickShiftListHolder.setVisibility(View.GONE);
            quickShiftListHolder.removeAllViews();
            qsLine.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the item the theme's selectableItemBackground so taps show feedback. The TypedArray is
     * recycled once the drawable has been read.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setViewTouchFeedback(View v) {
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray ta = obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();

        // setBackground exists from Jelly Bean; earlier releases use the older
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawableFromTheme);
        } else {
            v.setBackgroundDrawable(drawableFromTheme);
        }
    }

    /**
     * Index 0 is the start and index 1 the end, both in milliseconds. Each is formatted with the
     * global time format and joined as "start - end".
     */
    private String quickShiftPairToString(long[] quickShiftPair) {
        long startTime = quickShiftPair[0];
        long endTime = quickShiftPair[1];

        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(startTime);
        String displayString = MultiUse.formatTime(globalPrefs, tempCal);
        tempCal.setTimeInMillis(endTime);
        displayString += " - " + MultiUse.formatTime(globalPrefs, tempCal);

        return displayString;
    }

    /**
     * Appends the new pair, then clears and rebuilds the list so the new item and the shifted
     * "new" tag appear.
     */
    public void onTimeSetComplete(long[] qsPair) {
        MultiUse.addToQuickShiftList(jobPrefs, qsPair);
        sendAnalytics("Quick Shifts", "New Quick Shift");
        showQuickShiftList(false);
        showQuickShiftList(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu item's id is set to the quick shift index, so onContextItemSelected can delete
        // by that id.
        int itemClicked = (Integer) v.getTag(R.id.layout_quickShift_list);
        menu.add(Menu.NONE, itemClicked, Menu.NONE, getResources().getText(R.string.menu_delete));

        ArrayList<long[]> quickShiftList = MultiUse.getQuickShiftList(jobPrefs);
        // The header shows the times of the shift about to be deleted.
        menu.setHeaderTitle(quickShiftPairToString(quickShiftList.get(itemClicked)));

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // This menu holds only the delete entry, so any selected item is treated as a delete of
        // the index stored in its id.
        int selectedQS = item.getItemId();
        MultiUse.removeQuickShiftItem(jobPrefs, selectedQS);

        sendAnalytics("Quick Shifts", "Delete Quick Shift");
        showQuickShiftList(false);
        showQuickShiftList(true);

        Toast.makeText(this,
                getResources().getText(R.string.deletion_successful),
                Toast.LENGTH_SHORT)
                .show();
        return super.onContextItemSelected(item);
    }

    public void onAutoInfoClick(View v) {
        sendAnalytics("info", "autobreak info");
        // Auto-break info
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getText(R.string.auto_break));
        alertDialogBuilder
                .setMessage(getResources().getText(R.string.auto_break_info))
                .setNegativeButton(getResources().getText(R.string.continue_msg),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onPayInfoClick(View v) {
        sendAnalytics("info", "pay info");

        // Pay settings info
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getText(R.string.settings_pay_title));
        alertDialogBuilder
                .setMessage(getResources().getText(R.string.settings_pay_info))
                .setNegativeButton(getResources().getText(R.string.continue_msg),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Writes every widget value back to jobPrefs, each through its own edit().apply(). A success
     * toast appears only if the auto-break check passes.
     */
    public void onSaveClick() {
        boolean cleanSave = true;
        sendAnalytics("job_settings", "save settings");
        // The normal pay path needs a non-empty, non-"0" length and a mode other than position 3.
        // If neither branch matches, the saved pay settings are left unchanged.
        if(calStart.getTimeInMillis() > 0 && payLengthInput.getText().toString().compareTo("") != 0
                && payLengthInput.getText().toString().compareTo("0") != 0 && payModeInput.getSelectedItemPosition() != 3) {
            jobPrefs.edit().putInt("payLength", Integer.parseInt(payLengthInput.getText().toString())).apply();
            // Stored in seconds, for example 1,000,000 ms becomes 1000.
            jobPrefs.edit().putLong("payStart", calStart.getTimeInMillis() / 1000).apply();
            jobPrefs.edit().putInt("payMode", payModeInput.getSelectedItemPosition()).apply();
        } else if(payModeInput.getSelectedItemPosition() == 3) {
            // Position 3 stores 1 for both length and start, the marker that onCreate skips when
            // showing a date.
            jobPrefs.edit().putInt("payLength", 1).apply();
            jobPrefs.edit().putLong("payStart", 1).apply();
            jobPrefs.edit().putInt("payMode", payModeInput.getSelectedItemPosition()).apply();
        }

        jobPrefs.edit().putInt("first_day_pref", dayOfWeekSpinner.getSelectedItemPosition()).apply();

        // Auto-rounding
        int roundSelection = 0;
        if(autoRoundingSpinner.getSelectedItemPosition() == 0) roundSelection = 0;
        else if(autoRoundingSpinner.getSelectedItemPosition() == 1) roundSelection = 5;
        else if(autoRoundingSpinner.getSelectedItemPosition() == 2) roundSelection = 10;
        else if(autoRoundingSpinner.getSelectedItemPosition() == 3) roundSelection = 15;
        else if(autoRoundingSpinner.getSelectedItemPosition() == 4) roundSelection = 30;
        else if(autoRoundingSpinner.getSelectedItemPosition() == 5) roundSelection = 60;
        else if(autoRoundingSpinner.getSelectedItemPosition() == 6) roundSelection = 6;
        jobPrefs.edit().putInt("auto_rounding", roundSelection).apply();

        // Set up hours display
        jobPrefs.edit().putInt("tdformat", hoursDisplaySpinner.getSelectedItemPosition()).apply();

        // Get auto-break checkbox
        Switch autobreakToggle = findViewById(R.id.toggleButton_autoBreak);
        // With auto-break off, the row prefs, including their enable flags, keep their previous
        // saved values.
        if(autobreakToggle.isChecked()) {
            // Check for duplicate break values
            if(checkForDuplicateBreaks()) {
                int subBreak1, subBreak2, subBreak3;
                float afterBreak1, afterBreak2, afterBreak3;

                // Minutes are parsed as int and hours as float, matching the getInt and getFloat
                // reads in onCreate.
                if(autoCheck1.isChecked()) {
                    subBreak1 = Integer.parseInt(autoMinutes1.getText().toString());
                    jobPrefs.edit().putInt("subbreak1", subBreak1).apply();
                    afterBreak1 = Float.parseFloat(autoHours1.getText().toString());
                    jobPrefs.edit().putFloat("addbreak1", afterBreak1).apply();
                    jobPrefs.edit().putBoolean("enablebreak1", true).apply();
                } else {
                    jobPrefs.edit().putBoolean("enablebreak1", false).apply();
                }
                if(autoCheck2.isChecked()) {
                    subBreak2 = Integer.parseInt(autoMinutes2.getText().toString());
                    jobPrefs.edit().putInt("subbreak2", subBreak2).apply();
                    afterBreak2 = Float.parseFloat(autoHours2.getText().toString());
                    jobPrefs.edit().putFloat("addbreak2", afterBreak2).apply();
                    jobPrefs.edit().putBoolean("enablebreak2", true).apply();
                } else {
                    jobPrefs.edit().putBoolean("enablebreak2", false).apply();
                }
                if(autoCheck3.isChecked()) {
                    subBreak3 = Integer.parseInt(autoMinutes3.getText().toString());
                    jobPrefs.edit().putInt("subbreak3", subBreak3).apply();
                    afterBreak3 = Float.parseFloat(autoHours3.getText().toString());
                    jobPrefs.edit().putFloat("addbreak3", afterBreak3).apply();
                    jobPrefs.edit().putBoolean("enablebreak3", true).apply();
                } else {
                    jobPrefs.edit().putBoolean("enablebreak3", false).apply();
                }
            } else {
                // Nothing from the break rows is saved here, but the pay, rounding and display
                // settings above were already written.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_break_match), Toast.LENGTH_SHORT).show();
                cleanSave = false;
            }
        }

        // If we have a clean save, toast the user to say as much
        if(cleanSave) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_save), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when two checked rows have the same "after hours" value. It has the side
     * effect of unchecking any checked row with an empty hours or minutes field before comparing.
     */
    private boolean checkForDuplicateBreaks() {
        // Rows with an empty field are unchecked before comparing
        if(autoCheck1.isChecked() && (autoHours1.getText().toString().equals("") || autoMinutes1.getText().toString().equals(""))) {
            autoCheck1.setChecked(false);
        }
        if(autoCheck2.isChecked() && (autoHours2.getText().toString().equals("") || autoMinutes2.getText().toString().equals(""))) {
            autoCheck2.setChecked(false);
        }
        if(autoCheck3.isChecked() && (autoHours3.getText().toString().equals("") || autoMinutes3.getText().toString().equals(""))) {
            autoCheck3.setChecked(false);
        }

        Boolean cleanCheck;
        if(autoCheck1.isChecked() && autoCheck2.isChecked() && autoCheck3.isChecked()) {
            // Values are compared as floats, so "2" and "2.0" count as duplicates. With all three
            // rows checked, any equal pair fails.
            cleanCheck = !((Float.parseFloat(autoHours1.getText().toString()) == Float.parseFloat(autoHours2.getText().toString()))
                    || (Float.parseFloat(autoHours1.getText().toString()) == Float.parseFloat(autoHours3.getText().toString()))
                    || (Float.parseFloat(autoHours2.getText().toString()) == Float.parseFloat(autoHours3.getText().toString())));
        } else if(autoCheck1.isChecked() && autoCheck2.isChecked()) {
            cleanCheck = !(Float.parseFloat(autoHours1.getText().toString()) == Float.parseFloat(autoHours2.getText().toString()));
        } else if(autoCheck1.isChecked() && autoCheck3.isChecked()) {
            cleanCheck = !(Float.parseFloat(autoHours1.getText().toString()) == Float.parseFloat(autoHours3.getText().toString()));
        } else if(autoCheck2.isChecked() && autoCheck3.isChecked()) {
            cleanCheck = !(Float.parseFloat(autoHours2.getText().toString()) == Float.parseFloat(autoHours3.getText().toString()));
        } else {
            // With zero or one checked row there is nothing to compare.
            cleanCheck = true;
        }
        return cleanCheck;
    }

    /**
     * Only the pay start view is registered with this listener, so every click here opens the date
     * picker.
     */
    public void onClick(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "start datePicker");
    }

    /**
     * Static so the framework can recreate it, which is why it writes into the static calStart
     * instead of a field of the activity.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date, not on the saved start date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only the year, month and day are replaced; the time of day already in calStart is
            // kept.
            calStart.set(year, month, day);
            ((JobSettings)getActivity()).setPayStartText();
        }
    }

    private void setPayStartText() {
        payStartInput.setText(Keys.dateWithDay.format(calStart.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Both Up and the save action save first; Up then navigates to the parent, while save just
     * finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onSaveClick();
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_save:
                onSaveClick();
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Exceptions from the analytics calls are only logged, so a failure there does not stop
        // the screen.
        if(SettingsHelper.analyticsEnabled(globalPrefs)) {
            try {
                GoogleAnalytics.getInstance(this).reportActivityStart(this);
                analyticsTracker = ((MyApplication) getApplication()).getTracker();
                analyticsTracker.setScreenName("JobSettings");
                analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors the reportActivityStart call in onResume, under the same enabled check.
        if(SettingsHelper.analyticsEnabled(globalPrefs)) {
            try {
                GoogleAnalytics.getInstance(this).reportActivityStop(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables or disables the row's labels and fields and shows or hides its subtract layout. Row
     * numbers other than 1 to 3 do nothing.
     */
    public void rowEnable(Boolean enabled, int rowNum) {
        int vis = View.GONE;
        if(enabled) vis = View.VISIBLE;

        switch(rowNum) {
            case 1:
                findViewById(R.id.textView_subtract1).setEnabled(enabled);
                findViewById(R.id.textView_after1).setEnabled(enabled);
                findViewById(R.id.editText_subtract1).setEnabled(enabled);
                findViewById(R.id.editText_after1).setEnabled(enabled);
                findViewById(R.id.textView_hours1).setEnabled(enabled);
                findViewById(R.id.textView_minutes1).setEnabled(enabled);

                findViewById(R.id.layout_subtract1).setVisibility(vis);
                break;
            case 2:
                findViewById(R.id.textView_subtract2).setEnabled(enabled);
                findViewById(R.id.textView_after2).setEnabled(enabled);
                findViewById(R.id.editText_subtract2).setEnabled(enabled);
                findViewById(R.id.editText_after2).setEnabled(enabled);
                findViewById(R.id.textView_hours2).setEnabled(enabled);
                findViewById(R.id.textView_minutes2).setEnabled(enabled);

                findViewById(R.id.layout_subtract2).setVisibility(vis);
                break;
            case 3:
                findViewById(R.id.textView_subtract3).setEnabled(enabled);
                findViewById(R.id.textView_after3).setEnabled(enabled);
                findViewById(R.id.editText_subtract3).setEnabled(enabled);
                findViewById(R.id.editText_after3).setEnabled(enabled);
                findViewById(R.id.textView_hours3).setEnabled(enabled);
                findViewById(R.id.textView_minutes3).setEnabled(enabled);

                findViewById(R.id.layout_subtract3).setVisibility(vis);
                break;
        }
    }

    /**
     * Saving runs before the default back handling finishes the activity.
     */
    public void onBackPressed() {
        onSaveClick();
        super.onBackPressed();
    }

    /**
     * Sends an event under the "Job Settings" category. It is skipped when analytics is disabled
     * or the tracker has not been set in onResume yet.
     */
    public void sendAnalytics(String action, String label) {
        if(SettingsHelper.analyticsEnabled(globalPrefs)) {
            if(analyticsTracker != null) {
                try {
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Job Settings")
                            .setAction(action)
                            .setLabel(label)
                            .build());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
