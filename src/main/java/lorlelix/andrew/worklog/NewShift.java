/*
 * Runs the screen for entering or editing one work shift: start and end date and time, break,
 * optional money, mileage, overtime, holiday and paid fields, and writes the row through
 * DBAdapter. Start, end, the computed duration, the break minutes and the picker in use sit in
 * static fields so the nested date and time picker fragments can read them. onClick records which
 * label was tapped in pickerSelected before a picker is shown, and the picker reports back through
 * onDatePicked or onTimePicked. Date, time, quick shift and manual total changes all end in
 * updateHours, which rounds, applies auto-breaks, subtracts the break and refreshes the labels,
 * total and overtime fields. jobPrefs is swapped to a per-job preferences file when a job is
 * chosen, after which initializeJobPrefs and the quick shift spinner are rebuilt from it.
 */
package lorlelix.andrew.worklog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener for the date, time, total and paid labels, and
 * QuickShiftTimePicker.OnCompleteListener to receive a newly defined quick shift as a start and
 * end pair.
 */
public class NewShift extends AppCompatActivity implements View.OnClickListener, QuickShiftTimePicker.OnCompleteListener {

    /**
     * Static so DatePickerFragment and TimePickerFragment can read them; static values outlive one
     * activity instance, which is why onCreate resets the break only for a fresh form. The shift
     * bounds are stored in the database as epoch seconds.
     */
    static Calendar calStart;
    static Calendar calEnd;
    /**
     * Holds a duration, not a date: its millis are end minus start minus break, e.g. 8h 15m is
     * 29,700,000, and formatTime and onSaveClick read it.
     */
    static Calendar calDif;
    static DateFormat timeText;
    /**
     * View id of the date or time label last tapped; set in onClick and read by the picker
     * fragments to choose which calendar to show and which branch to update.
     */
    static int pickerSelected;
    /**
     * Break minutes currently applied to the total; customBreak is the value shown as the extra
     * spinner entry at position 5, or 0 when there is none.
     */
    static int breakTime = 0;
    static int customBreak = 0;
    static DateFormat dateText = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
    /**
     * Job names in the job spinner with the add-new entry last; the free version gets an empty
     * list, so the active-job loops in onResume and setupExistingShift run zero times and select
     * position 0.
     */
    static List<String> jobsList;

    Intent passedData;
    AdView adView;
    private TextView startDate, endDate, startTime, endTime;
    private EditText totalTime, notesText, tipsText, salesText,
            expensesText, mileageText, overtimeText, overtimeTwoText;
    private CheckBox holidayCheckBox, paidCheckBox;
    /**
     * Job table active when an existing shift was opened; onSaveClick compares it with the current
     * table to choose between updating in place and moving the row.
     */
    private String originalJobTable;
    /**
     * Maps each break spinner label to its minutes and is rebuilt by getBreaksList; keyed by
     * label, so two entries with the same text share one value.
     */
    private HashMap<String, Integer> spinnerMap;
    static SharedPreferences globalPrefs;
    /**
     * Break, overtime, rounding, quick shift and extra-field settings are all read from jobPrefs,
     * so every rule in this class follows whichever file it currently points at.
     */
    static SharedPreferences jobPrefs;
    private Spinner breakSpinner, jobsSpinner;
    private boolean isPro;
    /**
     * Name of the job last picked in the job spinner, passed to JobSettings from the menu; stays
     * empty until a pick happens.
     */
    private String jobName = "";
    DBAdapter db = new DBAdapter(this);
    private Tracker analyticsTracker;
    /**
     * True once the intent carries an update id; it switches onSaveClick to update or move the row
     * and turns off auto-break selection in updateHours.
     */
    private boolean updateMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Theme handling
        ThemeSwitcher tSwitch = new ThemeSwitcher(this);
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(tSwitch.themeSwitch());
        tSwitch.mainContext = null;//Garbage collection

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_shift);

        // Setup toolbar
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.new_shift);
        }

        // Set max width of layout
        int screenWidth = getScreenWidth();
        // 400dp converted to pixels; at density 2.0 this is 800, so on a 1080-pixel-wide screen
        // the form layout is capped at 800 pixels.
        int maxViewWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
        log("max view: " + maxViewWidth);
        log("screen width: " + screenWidth);
        if (screenWidth > maxViewWidth) {
            LinearLayout layout = findViewById(R.id.linearLayout1);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = maxViewWidth;
            layout.setLayoutParams(params);
        }

        // Get preferences
        globalPrefs = getSharedPreferences("lorlelix.andrew.worklog", MODE_PRIVATE);
        // Opens the same file as globalPrefs; jobPrefs only diverges when a job with its own
        // reference is chosen in the job spinner.
        jobPrefs = getApplicationContext().getSharedPreferences("lorlelix.andrew.worklog", MODE_PRIVATE);

        setTitle(getResources().getString(R.string.new_shift));

        // Prepare ad layout
        adView = findViewById(R.id.adView);

        // Check paid version or not
        isPro = PaidCheck.paidCheck(this);
        // The free version requests an ad only when showNewShiftAds is set, and in either case
        // points the database at the default job table, since the job spinner is hidden for it.
        if (!isPro) {
            if(globalPrefs.getBoolean("showNewShiftAds", false)) {
                log("show ads");
                // TEST DEVICES
                AdRequest request = new AdRequest.Builder()
                        .addTestDevice("9B952FE1E3A02F96CED838CC8A58D125")
                        .addTestDevice("FBE5741616EFB0E99B18AC618C8F579A")
                        .build();
                try {
                    adView.loadAd(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            log("no ads");
            db.open();
            db.setJobTableDefault();
            db.close();
        }

        // Initialize calendars and labels
        calStart = Calendar.getInstance();
        // Seconds are zeroed so every difference between start and end comes out in whole minutes.
        calStart.set(Calendar.SECOND, 0);
        calEnd = Calendar.getInstance();
        calEnd.set(Calendar.SECOND, 0);
        // Epoch 0 makes calDif's millis read directly as a duration.
        calDif = Calendar.getInstance();
        calDif.setTimeInMillis(0);
        // A new form starts with no break; a recreated one keeps the break already picked.
        if (savedInstanceState == null) {
            breakTime = 0;
            customBreak = 0;
        }

        startDate = findViewById(R.id.button_startDate);
        endDate = findViewById(R.id.button_endDate);
        startTime = findViewById(R.id.button_startTime);
        endTime = findViewById(R.id.button_endTime);
        breakSpinner = findViewById(R.id.spinner_break);
        jobsSpinner = findViewById(R.id.spinner_jobs);
        totalTime = findViewById(R.id.editText_total);
        salesText = findViewById(R.id.editText_sales);
        tipsText = findViewById(R.id.editText_tips);
        mileageText = findViewById(R.id.editText_mileage);
        expensesText = findViewById(R.id.editText_expenses);
        notesText = findViewById(R.id.editText_notes);
        // Lets the notes field wrap onto new lines instead of scrolling sideways.
        notesText.setHorizontallyScrolling(false);
        notesText.setMaxLines(Integer.MAX_VALUE);
        overtimeText = findViewById(R.id.editText_overtime);
        overtimeTwoText = findViewById(R.id.editText_overtime_two);
        holidayCheckBox = findViewById(R.id.checkBox_holiday);
        paidCheckBox = findViewById(R.id.checkBox_paid);

        // Get default text color from widget to use as input color
        ColorStateList oldColors = totalTime.getTextColors();
        // The date and time labels are TextViews; copying the edit text's colors makes them look
        // like the other inputs.
        startDate.setTextColor(oldColors);
        endDate.setTextColor(oldColors);
        startTime.setTextColor(oldColors);
        endTime.setTextColor(oldColors);

        // Clear time label backgrounds on KitKat and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            endTime.setBackgroundColor(getResources().getColor(R.color.transparent));
            startTime.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        // Runs before the spinners and any loaded values so the optional rows already match the
        // current job's settings.
        initializeJobPrefs();

        // Set 12/24 hour setting from SharedPreference
        if (globalPrefs.getBoolean("twenty_four_hour", false)) {
            // This format is also used by onResume, updateHours and the picker callbacks when they
            // redraw the time labels.
            timeText = Keys.timeText24;
        } else {
            timeText = Keys.timeText;
        }

        // Set up job spinner
        if (isPro) {
            setupJobSpinner();
        } else {
            // Free version: the job row is hidden and jobsList is empty, so later lookups over it
            // find nothing and fall to position 0.
            findViewById(R.id.layout_job_select).setVisibility(View.GONE);
            jobsList = new ArrayList<>();
        }

        // Fills spinnerMap from the current customBreak; setupBreakSpinner builds the list again
        // for its adapter.
        getBreaksList(); // Set and populate spinnerMap
        setupBreakSpinner();

        // Check if receiving shift to update
        passedData = getIntent();

        // Any extras at all lead to setupExistingShift, which decides between editing a saved row
        // and prefilling a new one.
        if (passedData.getExtras() != null) {
            setupExistingShift();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the two instants are saved; the break lives in static fields that survive
        // recreation, and calDif is recomputed on restore.
        savedInstanceState.putLong("saved_start", calStart.getTimeInMillis());
        savedInstanceState.putLong("saved_end", calEnd.getTimeInMillis());
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has made fresh calendars, so the saved times overwrite the
        // current-time defaults and updateHours redraws from them.
        super.onRestoreInstanceState(savedInstanceState);
        // Get saved state into their calendar objects
        calStart.setTimeInMillis(savedInstanceState.getLong("saved_start"));
        calEnd.setTimeInMillis(savedInstanceState.getLong("saved_end"));
        updateHours();
    }

    @Override
    public void onBackPressed() {

        // Asks before leaving: OK finishes without saving, Cancel keeps editing, Save runs
        // onSaveClick, which finishes on its own, and dismissing the dialog by back or an outside
        // touch also finishes.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(R.string.leaving_before_saving_warning);

        alert.setPositiveButton(getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        finish();
                    }
                });

        alert.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelled.
                        dialog.dismiss();
                    }
                });

        alert.setNeutralButton(getResources().getString(R.string.action_save),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        onSaveClick(null);
                    }
                });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Returns the default display width in pixels, from Display.getSize on API 13 and later and
     * from getWidth below that; the 400 is only the starting value.
     */
    @SuppressWarnings("deprecation")
    public int getScreenWidth() {
        int screenWidth = 400;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = newWidthGet();

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = oldWidthGet();
        }

        return screenWidth;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private int oldWidthGet() {
        Display display = getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int newWidthGet() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Fills the form from the launching intent. With an update id it loads that row from the
     * current job table and sets the fields from its columns; otherwise passIn and passOut are
     * epoch seconds for a new shift, with optional break minutes and notes. Both paths end in
     * updateHours so labels and total match the loaded times.
     */
    private void setupExistingShift() {

        // Check if sending to update an existing log or create new
        if (passedData.hasExtra("update")) {
            // Update mode
            updateMode = true;

            db.open();

            // Set job selector to same job as entry being edited
            originalJobTable = db.getJobTable();
            // The original table is recorded first; when it is not the default shifts table the
            // job spinner moves to the stored active job, or to position 0 if no name matches.
            if (db.getJobTable().compareTo("shifts") != 0) {
                int activeJob = 0;
                for (int i = 0; i < jobsList.size(); i++) {
                    if (globalPrefs.getString("activeJob", "").equals(jobsList.get(i))) {
                        activeJob = i;
                    }
                }
                jobsSpinner.setSelection(activeJob);
            }
            // A missing id defaults to 0.
            Cursor tempC = db.getShift(passedData.getLongExtra("update", 0));
            log("update Log id: " + passedData.getLongExtra("update", 0));

            // Set fields to logs existing values
            if (tempC != null) {
                tempC.moveToFirst();

                // Columns 1 and 2 are start and end in seconds, multiplied back to milliseconds.
                calStart.setTimeInMillis(tempC.getLong(1) * 1000);
                calEnd.setTimeInMillis(tempC.getLong(2) * 1000);

                // Column 3 is the break; a nonzero value becomes the custom spinner entry at
                // position 5 and is selected, even when it equals a preset.
                customBreak = tempC.getInt(3);
                breakTime = tempC.getInt(3);
                if (breakTime != 0) {
                    setCustomSpin(customBreak);
                }

                // Set holiday checkbox
                if (tempC.getInt(10) == 1) {
                    // Columns 10 and 13 hold 1 for holiday and paid; any other value leaves the
                    // box unchecked.
                    holidayCheckBox.setChecked(true);
                } else {
                    holidayCheckBox.setChecked(false);
                }

                // Set paid shift checkbox
                if (tempC.getInt(13) == 1) {
                    paidCheckBox.setChecked(true);
                } else {
                    paidCheckBox.setChecked(false);
                }

                // Handle null table entries
                if (tempC.getString(5) != null) {
                    // Sales, mileage and expenses are written only when non-null; tips and notes
                    // are set directly from columns 6 and 7.
                    salesText.setText(tempC.getString(5));
                }
                if (tempC.getString(11) != null) {
                    mileageText.setText(tempC.getString(11));
                }
                if (tempC.getString(12) != null) {
                    expensesText.setText(tempC.getString(12));
                }

                tipsText.setText(tempC.getString(6));
                notesText.setText(tempC.getString(7));

                // If coming from wage mode
                if (jobPrefs.getBoolean("overtime_enable", false)
                        && jobPrefs.getInt("overtime_mode", 0) == 1) {
                    // Columns 8 and 9 are shown to two decimals only in overtime mode 1, e.g.
                    // 2.3456 becomes 234.56, rounds to 235 and shows 2.35.
                    overtimeText.setText(
                            "" + Math.round((tempC.getDouble(8)) * 100) / (double) 100);
                    if (jobPrefs.getBoolean("overtime_two_enable", false)) {
                        overtimeTwoText.setText(
                                "" + Math.round((tempC.getDouble(9)) * 100) / (double) 100);
                    }
                }

                tempC.close();
            }

            db.close();

        } else {
            // Not update

            // New shift from passed-in times
            calStart.setTimeInMillis(passedData.getLongExtra("passIn", 0) * 1000);
            // If either extra is absent it falls to 0, the start of the epoch.
            calEnd.setTimeInMillis(passedData.getLongExtra("passOut", 0) * 1000);

            // A nonzero break becomes the custom spinner entry; notes are copied only when present
            // and not empty.
            int passedBreak = passedData.getIntExtra("passTotalBreak", 0);
            if (passedBreak != 0) {
                setCustomSpin(passedBreak);
            }
            String passedNotes = passedData.getStringExtra("passNotes");
            if (passedNotes != null && !passedNotes.equals("")) {
                notesText.setText(passedNotes);
            }
        }
        updateHours(); // Set up labels
    }

    /**
     * Builds the break choices: the labels from R.array.breaks paired by position with 0, 15, 30,
     * 45 and 60 minutes, so that array must hold exactly those five in order. Then come the
     * current custom break, the two remembered custom breaks unless they equal it, and Other last.
     * With customBreak 20, custom_break_one 25 and custom_break_two 20 the list is the presets,
     * 20m, 25m, Other. The map goes to spinnerMap and the labels are returned for an adapter.
     */
    private String[] getBreaksList() {
        String[] array = getResources().getStringArray(R.array.breaks);
        List<String> list = Arrays.asList(array);
        ArrayList<String> displayArrayList = new ArrayList<>(list);
        ArrayList<Integer> valuesArrayList = new ArrayList<>();
        valuesArrayList.add(0);
        valuesArrayList.add(15);
        valuesArrayList.add(30);
        valuesArrayList.add(45);
        valuesArrayList.add(60);

        if (customBreak != 0) {
            displayArrayList.add(customBreak + "m");
            valuesArrayList.add(customBreak);
        }

        if (jobPrefs.contains("custom_break_one")) {
            int customBreakOne = jobPrefs.getInt("custom_break_one", 0);
            if (customBreakOne != customBreak) {
                displayArrayList.add(customBreakOne + "m");
                valuesArrayList.add(customBreakOne);
            }
        }

        if (jobPrefs.contains("custom_break_two")) {
            int customBreakTwo = jobPrefs.getInt("custom_break_two", 0);
            if (customBreakTwo != customBreak) {
                displayArrayList.add(customBreakTwo + "m");
                valuesArrayList.add(customBreakTwo);
            }
        }

        displayArrayList.add(getResources().getString(R.string.other));
        // 321659 marks Other; the selection listener compares against it to open the custom break
        // dialog instead of applying minutes.
        valuesArrayList.add(321659);

        // Store breaks and their values in a Map
        // so it's easy to get the clicked value.
        HashMap<String, Integer> tempSpinnerMap = new HashMap<>();
        for (int i = 0; i < displayArrayList.size(); i++) {
            tempSpinnerMap.put(displayArrayList.get(i), valuesArrayList.get(i));
        }

        spinnerMap = tempSpinnerMap;

        return displayArrayList.toArray(new String[displayArrayList.size()]);

    }

    /**
     * Installs the labels from getBreaksList and reacts to picks by looking up each label's
     * minutes in spinnerMap.
     */
    private void setupBreakSpinner() {

        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, getBreaksList());

        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        breakSpinner.setAdapter(spinAdapter);

        breakSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Get selected value from selected string using map
                Integer breakValue = spinnerMap.get(parent.getItemAtPosition(pos).toString());

                // Other opens the custom dialog and leaves breakTime alone; a real value is
                // applied and the total recomputed straight from calStart and calEnd without
                // updateHours, so rounding and auto-break are not rerun here.
                if (breakValue == 321659) {
                    showCustomBreakDialog();
                } else {
                    breakTime = breakValue;
                    // Update total break time
                    calDif.setTimeInMillis(
                            calEnd.getTimeInMillis() - calStart.getTimeInMillis() - breakTime * 60 * 1000);

                    // e.g. 30 minutes off 8h 30m leaves 28,800,000 ms, shown as 8.0h or as 8h 0m
                    // depending on tdformat.
                    totalTime.setText(formatTime(calDif));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * Prompts for a break in minutes. Empty or 0 resets to no break and selects position 0; any
     * other number becomes breakTime, updates the total in hours-and-minutes form and is installed
     * as the custom spinner entry. Cancel also returns the spinner to position 0.
     */
    private void showCustomBreakDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        alert.setMessage(R.string.custom_break_title);

        alert.setView(input);

        alert.setPositiveButton(getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable value = input.getText();
                        // If empty or zero, reset to no break
                        if (value.toString().equals("") || value.toString().equals("0")) {
                            breakTime = 0;
                            dialog.dismiss();
                            breakSpinner.setSelection(0);
                        } else {
                            breakTime = Integer.parseInt(value.toString());
                            // Update total
                            calDif.setTimeInMillis(
                                    calEnd.getTimeInMillis() - calStart.getTimeInMillis() - breakTime * 60 * 1000);

                            // Whole hours come from integer division of the millis and minutes
                            // from the calendar's minute field, e.g. 7,500,000 ms gives 2h 5m.
                            totalTime.setText(calDif.getTimeInMillis() / (60 * 60 * 1000) + "h "
                                    + calDif.get(Calendar.MINUTE) + "m");

                            setCustomSpin(breakTime);
                        }
                    }
                });

        alert.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelled.
                        dialog.dismiss();
                        breakSpinner.setSelection(0);
                    }
                });

        AlertDialog alertDialog = alert.create();
        // Requests the soft keyboard as soon as the dialog opens.
        alertDialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Records breakTemp as customBreak. Zero selects the first entry; otherwise the adapter is
     * rebuilt so getBreaksList places the value right after the five presets, which is why
     * position 5 selects it, and spinnerMap is refreshed along the way.
     */
    void setCustomSpin(int breakTemp) {
        customBreak = breakTemp;

        if(breakTemp == 0) {
            breakSpinner.setSelection(0, true);
        } else {
            ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner_item, getBreaksList());
            spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            breakSpinner.setAdapter(spinAdapter);
            breakSpinner.setSelection(5, true);
        }
    }

    /**
     * Loads job names and appends an add-new entry. The spinner is shown only when the jobs table
     * exists and holds more than one row; otherwise the job row is hidden and jobsList stays
     * empty. Picking a job points the database at its table, switches jobPrefs to that job's file,
     * refreshes the optional fields and quick shifts, and stores the name as activeJob.
     */
    @SuppressWarnings("unchecked")
    private void setupJobSpinner() {

        jobsList = new ArrayList<>();

        db.open();
        // Make sure table exists
        if (db.jobsTableExist() && db.getJobs().getCount() > 1) {
            // getJobs is queried once for the count above and again here for the rows; column 2
            // holds the name.
            final Cursor jobs = db.getJobs();
            jobsList.clear();

            while (jobs.moveToNext()) {
                jobsList.add(jobs.getString(2));
            }
            jobs.close();
            db.close();

            jobsList.add(getString(R.string.add_new_job));

            final ArrayAdapter<String> jobsAdapter = new ArrayAdapter<>(
                    this, R.layout.spinner_item, jobsList);

            jobsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            jobsSpinner.setAdapter(jobsAdapter);

            jobsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int spinnerPosition,
                                           long id) {
                    // The last entry is the add-new item; it opens a name dialog instead of
                    // switching jobs.
                    if (jobsList.get(spinnerPosition).equals(getString(R.string.add_new_job))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewShift.this);
                        builder.setTitle(R.string.job_name);
                        final EditText input = new EditText(NewShift.this);
                        input.setGravity(Gravity.CENTER);
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS); // Set name caps by default
                        builder.setView(input);
                        builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newJobName = input.getText().toString();

                                db.open();
                                // An empty name is rejected with a toast and the spinner returns
                                // to the first job; an existing name is rejected too, and that
                                // early return closes the database itself because the close at the
                                // end is skipped.
                                if (!newJobName.equals("")) {
                                    if (db.jobsTableExist() && db.doesJobExist(newJobName)) {
                                        jobsSpinner.setSelection(0);
                                        Toast.makeText(getApplicationContext(), R.string.a_job_with_this_name_already_exists, Toast.LENGTH_LONG).show();
                                        db.close();
                                        return;
                                    } else {
                                        db.addNewJob(newJobName);
                                    }
                                    // After adding, the list is reloaded so the adapter sees the
                                    // new row; the entry just before the add-new item, the last
                                    // row getJobs returns, is selected and made the current table.
                                    Cursor jobs = db.getJobs();
                                    jobsList.clear();

                                    while (jobs.moveToNext()) {
                                        jobsList.add(jobs.getString(2));
                                    }
                                    jobs.close();
                                    jobsList.add(getString(R.string.add_new_job));
                                    jobsAdapter.notifyDataSetChanged();
                                    jobsSpinner.setSelection(jobsList.size() - 2);
                                    db.setJobTable(jobsList.get(jobsList.size() - 2));
                                } else { // No input, revert to shifts
                                    jobsSpinner.setSelection(0);
                                    Toast.makeText(getApplicationContext(), R.string.must_be_a_valid_job_name, Toast.LENGTH_LONG).show();
                                }
                                db.close();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    } else {
                        // A normal job pick: the database, preferences and stored active job all
                        // follow the chosen name.
                        db.open();
                        jobName = jobsList.get(spinnerPosition);
                        db.setJobTable(jobName);

                        // Check if job table exists otherwise set default
                        jobPrefs = getApplicationContext().getSharedPreferences("lorlelix.andrew.worklog",
                                Context.MODE_PRIVATE);

                        // jobPrefs is first reset to the shared file; only a job whose reference
                        // is not shifts gets its own file named from that reference.
                        if (db.getJobReference(jobName)
                                .compareTo("shifts") != 0) {
                            // Use custom preferences
                            jobPrefs = getApplicationContext().getSharedPreferences(
                                    "lorlelix." + db.getJobReference(jobName),
                                    Context.MODE_PRIVATE);
                        } // else not needed since default is set

                        // Field visibility and quick shifts depend on jobPrefs, so both are redone
                        // after the switch.
                        initializeJobPrefs();
                        setupQuickShiftSpinner(0);

                        // Set active job
                        globalPrefs.edit().putString("activeJob", jobName).apply();
                        db.close();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });

        } else { // Hide the jobs selection if no jobs are present
            // Table doesn't exist or there are no jobs, hide layout
            findViewById(R.id.layout_job_select).setVisibility(View.GONE);
            db.close();

        }
    }

    /**
     * Builds the quick shift spinner from the start and end pairs saved in jobPrefs: position 0 is
     * a --- placeholder, positions 1 to n are the saved shifts as formatted times, and the last is
     * the new quick shift item. With two saved shifts numOfQuickShifts is 3 and the new item sits
     * at index 3. selectNew 1 selects index numOfQuickShifts minus 1, the last saved shift. When
     * showQuickShifts is off the whole row is hidden.
     */
    private void setupQuickShiftSpinner(int selectNew) {

        if (jobPrefs.getBoolean("showQuickShifts", true)) {
            View quickShiftLayout = findViewById(R.id.layout_quick_shift_layout);
            quickShiftLayout.setVisibility(View.VISIBLE);
            final Spinner quickShiftSpinner = findViewById(R.id.spinner_quick_shift);
            ArrayList<String> spinnerQuickShiftsList = new ArrayList<>();
            spinnerQuickShiftsList.add("---");
            ArrayList<long[]> quickShiftList = MultiUse.getQuickShiftList(jobPrefs);

            // Get quick shifts times and populate spinner
            for (int i = 0; quickShiftList.size() > i; i++) {
                long[] quickShiftPair = quickShiftList.get(i);
                long startTime = quickShiftPair[0];
                long endTime = quickShiftPair[1];
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTimeInMillis(startTime);
                String displayString = MultiUse.formatTime(globalPrefs, tempCal);
                tempCal.setTimeInMillis(endTime);
                displayString += " - " + MultiUse.formatTime(globalPrefs, tempCal);
                spinnerQuickShiftsList.add(displayString);
            }
            // Counted before the new item is added, so it is both the placeholder plus the saved
            // shifts and the index of the new item.
            final int numOfQuickShifts = spinnerQuickShiftsList.size();
            spinnerQuickShiftsList.add(getString(R.string.new_quick_shift));

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    R.layout.spinner_item, spinnerQuickShiftsList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            quickShiftSpinner.setAdapter(adapter);

            if (selectNew == 1) {
                quickShiftSpinner.setSelection(numOfQuickShifts - 1);
            }

            // Handle quick shift selection
            quickShiftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItem,
                                           long id) {
                    if (selectedItem != 0) { // Ignore if returning to ---
                        // The new item opens QuickShiftTimePicker with type start; its result
                        // comes back through onTimeSetComplete.
                        if (selectedItem == numOfQuickShifts) { // New shift selected
                            sendAnalytics("Quick Shifts", "New Quick Shift");
                            DialogFragment newFragment = new QuickShiftTimePicker();
                            Bundle args = new Bundle();
                            args.putString("type", "start");
                            newFragment.setArguments(args);
                            newFragment.show(
                                    getSupportFragmentManager(), "start timePicker");

                        } else {
                            sendAnalytics("Quick Shifts", "Quick Shift Selected");

                            // The list is read again from jobPrefs, and the position minus 1 skips
                            // the placeholder.
                            ArrayList<long[]> qsList = MultiUse.getQuickShiftList(jobPrefs);
                            long[] selectedQuickShift = qsList.get(selectedItem - 1);
                            Calendar tempCal = Calendar.getInstance();
                            tempCal.setTimeInMillis(selectedQuickShift[0]);
                            // The start takes the end's date, then hour and minute are copied.
                            calStart.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH),
                                    calEnd.get(Calendar.DAY_OF_MONTH));
                            calStart.set(Calendar.HOUR_OF_DAY,
                                    tempCal.get(Calendar.HOUR_OF_DAY));
                            calStart.set(Calendar.MINUTE,
                                    tempCal.get(Calendar.MINUTE));
                            // Only hour and minute come from the stored instants; calEnd keeps its
                            // own date.
                            tempCal.setTimeInMillis(selectedQuickShift[1]);
                            calEnd.set(Calendar.HOUR_OF_DAY,
                                    tempCal.get(Calendar.HOUR_OF_DAY));
                            calEnd.set(Calendar.MINUTE,
                                    tempCal.get(Calendar.MINUTE));

                            // Subtract a day if start after end
                            if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
                                // An overnight quick shift puts the start after the end, so it
                                // moves back one day: 22:00 to 06:00 with the end on the 5th gives
                                // a start of 22:00 on the 4th.
                                calStart.set(Calendar.DAY_OF_YEAR,
                                        calStart.get(Calendar.DAY_OF_YEAR) - 1);
                            }

                            // updateHours then rounds, applies any auto-break and refreshes labels
                            // and total.
                            updateHours();

                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        } else {
            findViewById(R.id.layout_quick_shift_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimeSetComplete(long[] newPair) {

        // Stores the new pair in this job's quick shifts, then rebuilds the spinner with selectNew
        // 1 so the last saved shift is selected.
        MultiUse.addToQuickShiftList(jobPrefs, newPair);
        setupQuickShiftSpinner(1);
    }

    /**
     * Renders a duration by jobPrefs' tdformat: 1 gives whole hours and minutes, e.g. 8h 15m;
     * anything else gives decimal hours rounded to two places, e.g. 8h 20m is 8.333, then 833
     * hundredths, shown as 8.33h.
     */
    protected static CharSequence formatTime(Calendar calDifToFormat) {
        String formattedTime;
        if (jobPrefs.getInt("tdformat", 0) == 1) {
            formattedTime = calDifToFormat.getTimeInMillis() / (60 * 60 * 1000) + "h "
                    + calDifToFormat.get(Calendar.MINUTE) + "m";
        } else {
            // Decimal hours
            double decimalHours = Math.round((calDif.getTimeInMillis() / (60 * 60.0 * 1000)) * 100)
                    / 100.0;
            formattedTime = decimalHours + "h";
        }

        return formattedTime;
    }

    /**
     * Shows or hides the optional rows from jobPrefs flags, so it has to run again whenever
     * jobPrefs is swapped. The second overtime row is hidden first and shown only when overtime is
     * on in mode 1 and the second tier is enabled.
     */
    private void initializeJobPrefs() {

        // Hide expenses if extra is not enabled
        if (!jobPrefs.getBoolean("showExpenses", false)) {
            findViewById(R.id.layout_expenses).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_expenses).setVisibility(View.VISIBLE);
        }

        if (!jobPrefs.getBoolean("showSales", false)) {
            findViewById(R.id.layout_sales).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_sales).setVisibility(View.VISIBLE);
        }

        // Hide tips if extra is not enabled
        if (!jobPrefs.getBoolean("showTips", false)) {
            findViewById(R.id.layout_tips).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
        }

        //Hide overtime layout as default
        findViewById(R.id.layout_overtime_two_new_shift).setVisibility(View.GONE);

        // If wage mode enabled
        if (jobPrefs
                .getBoolean("overtime_enable", false)
                && jobPrefs.getInt("overtime_mode", 0) == 1) {
            findViewById(R.id.layout_overtime_new_shift).setVisibility(View.VISIBLE);

            // Show second overtime layout if enabled
            if (jobPrefs.getBoolean("overtime_two_enable", false)) {
                findViewById(R.id.layout_overtime_two_new_shift).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.layout_overtime_new_shift).setVisibility(View.GONE);
        }

        // Hide holiday layout if not enabled
        if (jobPrefs.getBoolean("holiday_pay_enabled", false)) {
            findViewById(R.id.layout_holiday_new_shift).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_holiday_new_shift).setVisibility(View.GONE);
        }

        // Hide paid layout if not enabled
        if (jobPrefs.getBoolean("showPaid", false)) {
            findViewById(R.id.layout_paid_new_shift).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_paid_new_shift).setVisibility(View.GONE);
        }

        // Hide mileage layout if not enabled
        if (jobPrefs.getBoolean("mileageEnable", false)) {
            findViewById(R.id.layout_mileage).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_mileage).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view and clears the field so later null checks skip it.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the ad while the screen is hidden; onResume resumes it when ads are still shown.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Labels are redrawn from the calendars and click listeners wired each time the screen
        // returns, so values changed while away are reflected.
        startDate.setText(dateText.format(calStart.getTime()));
        startDate.setOnClickListener(this);
        endDate.setText(dateText.format(calEnd.getTime()));
        endDate.setOnClickListener(this);
        startTime.setText(timeText.format(calStart.getTime()));
        startTime.setOnClickListener(this);
        endTime.setText(timeText.format(calEnd.getTime()));
        endTime.setOnClickListener(this);
        totalTime.setOnClickListener(this);
        findViewById(R.id.textView_paidLabel).setOnClickListener(this);

        // Get another reference to activate again if was coming from paid version
        isPro = PaidCheck.paidCheck(this);
        // Paid status is checked again; when ads are not shown the ad view is hidden rather than
        // destroyed.
        if (!isPro && globalPrefs.getBoolean("showNewShiftAds", false)) {
            if (adView != null) {
                adView.resume();
            }
            log("show ads");
        } else {
            adView.setVisibility(View.GONE);
            log("no ads");
        }

        // Re-selects the stored active job by name; with no match, or with the free version's
        // empty list, position 0 is selected.
        if (globalPrefs.contains("activeJob")) {
            int activeJob = 0;
            for (int i = 0; i < jobsList.size(); i++) {
                if (globalPrefs.getString("activeJob", "").equals(jobsList.get(i))) {
                    activeJob = i;
                }
            }
            jobsSpinner.setSelection(activeJob);
        }

        // A failure in analytics setup only prints a stack trace; the tracker set here is what
        // sendAnalytics needs, so events sent before the first onResume are dropped.
        if (SettingsHelper.analyticsEnabled(globalPrefs)) {

            try {
                GoogleAnalytics.getInstance(this).reportActivityStart(this);

                // Obtain the shared Tracker instance.
                analyticsTracker = ((MyApplication) getApplication()).getTracker();

                // Set screen name for analytics
                analyticsTracker.setScreenName("NewShift");
                analyticsTracker.send(new HitBuilders.EventBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rebuilt here because jobPrefs may now point at a different job or hold changed settings.
        initializeJobPrefs();
        setupQuickShiftSpinner(0);

        // Skipped while the total field is still empty.
        if (!totalTime.getText().toString().equals("")) {
            updateHours();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Mirrors the reportActivityStart in onResume when analytics are enabled.
        super.onStop();

        // Stop the tracker when it is no longer needed.
        if (SettingsHelper.analyticsEnabled(globalPrefs)) {
            try {
                GoogleAnalytics.getInstance(this).reportActivityStop(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects every field, writes the row and closes the screen. Blank or lone-dot money and
     * mileage entries count as 0; other text goes through Float.parseFloat. Overtime is read only
     * in mode 1. In update mode, a shift whose job changed since it was opened is added to the new
     * table and deleted from the original one; otherwise it is updated in place by id. Times are
     * stored as epoch seconds.
     */
    public void onSaveClick(View view) {

        if (isPro) {
            sendAnalytics("shift management", "paid shift");
        }

        sendAnalytics("shift management", "save shift");
        sendAnalytics("shift management", "theme: " + globalPrefs.getInt("theme", 3));

        float salesSave = 0;
        float tipsSave = 0;
        String notesSave;
        float mileageSave = 0;
        float expensesSave = 0;
        int holidayEnabled = 0;
        int paidEnabled = 0;
        float overtimeHours = 0;
        float overtimeTwoHours = 0;
        double totalHours;

        // Check empty fields and convert tips/sales to 0 or amount
        if (salesText.getEditableText().toString().compareTo("") != 0
                && salesText.getEditableText().toString().compareTo(".") != 0) {
            // An entry of just a decimal point is skipped along with the empty one, since it is
            // not a number.
            salesSave = (Float.parseFloat(salesText.getEditableText().toString()));
            sendAnalytics("shift management", "save shift with sales");
        }
        if (tipsText.getEditableText().toString().compareTo("") != 0
                && tipsText.getEditableText().toString().compareTo(".") != 0) {
            tipsSave = (Float.parseFloat(tipsText.getEditableText().toString()));
            sendAnalytics("shift management", "save shift with tips");
        }
        notesSave = notesText.getEditableText().toString();
        if (mileageText.getEditableText().toString().compareTo("") != 0
                && mileageText.getEditableText().toString().compareTo(".") != 0) {
            mileageSave = (Float.parseFloat(mileageText.getEditableText().toString()));
            sendAnalytics("shift management", "save shift with mileage");
        }
        if (expensesText.getEditableText().toString().compareTo("") != 0
                && expensesText.getEditableText().toString().compareTo(".") != 0) {
            expensesSave = (Float.parseFloat(expensesText.getEditableText().toString()));
            sendAnalytics("shift management", "save shift with expenses");
        }
        if (holidayCheckBox.isChecked()) {
            holidayEnabled = 1;
        }
        if (paidCheckBox.isChecked()) {
            paidEnabled = 1;
        }

        // Save overtime hours if primary mode
        if (jobPrefs.getBoolean("overtime_enable", false)
                && jobPrefs.getInt("overtime_mode", 0) == 1) {
            // Overtime hours come from the text fields, which updateHours prefills but the user
            // may edit.
            sendAnalytics("shift management", "save shift with overtime");
            if (overtimeText.getEditableText().toString().compareTo("") != 0) {
                overtimeHours =
                        Float.parseFloat(overtimeText.getEditableText().toString());
            }
            if (jobPrefs.getBoolean("overtime_two_enable", false)
                    && overtimeTwoText.getEditableText().toString().compareTo("") != 0) {
                sendAnalytics("shift management", "save shift with 2nd overtime");
                overtimeTwoHours =
                        Float.parseFloat(overtimeTwoText.getEditableText().toString());
            }
        }

        // Calc totalHours and round to two decimals
        totalHours = (double) Math.round(((double) calDif.getTimeInMillis() / (60 * 60 * 1000))
                * 100) / 100;

        // totalHours above is rounded to two decimals: 8h 20m is 30,000,000 ms, 8.333 hours,
        // rounded from 833.33 to 833 and back to 8.33.
        db.open();

        if (updateMode) {
            sendAnalytics("shift management", "update shift");

            // Re-read so the update id from the launching intent is available below.
            passedData = this.getIntent();

            // Check if user has changed from original job table
            if (db.getJobTable().compareTo(originalJobTable) != 0) {
                // Move log to new table then delete old one
                db.addShift(calStart.getTimeInMillis() / 1000, calEnd.getTimeInMillis() / 1000,
                        breakTime, totalHours, salesSave, tipsSave, notesSave,
                        overtimeHours, overtimeTwoHours, holidayEnabled, mileageSave, expensesSave,
                        paidEnabled);

                // The new table name is kept so that, after switching to the original table by
                // reference to delete the old row by id, the session can be pointed back at the
                // new job.
                String newTable = db.getJobTable();
                // Set to original table to delete
                db.setJobTableWithReference(originalJobTable);

                db.deleteLog(passedData.getLongExtra("update", 0));

                // Set to new table to make sure session is back to new after update
                db.setJobTableWithReference(newTable);
            } else {
                // Same job as when opened: the row is rewritten in place by its id.
                db.updateShift(passedData.getLongExtra("update", 0),
                        calStart.getTimeInMillis() / 1000, calEnd.getTimeInMillis() / 1000,
                        breakTime, totalHours, salesSave, tipsSave, notesSave,
                        overtimeHours, overtimeTwoHours, holidayEnabled, mileageSave, expensesSave,
                        paidEnabled);
            }

        } else { // New shift

            db.addShift(calStart.getTimeInMillis() / 1000, calEnd.getTimeInMillis() / 1000,
                    breakTime, totalHours, salesSave, tipsSave, notesSave,
                    overtimeHours, overtimeTwoHours, holidayEnabled, mileageSave, expensesSave,
                    paidEnabled);
        }

        db.close();

        // Show saved hours
        String displayHours = MultiUse.formatHourstoString(jobPrefs, totalHours);
        // In decimal mode an h is appended to the formatted hours before the toast.
        if (jobPrefs.getInt("tdformat", 0) == 0) {
            displayHours += "h";
        }
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.save_success)
                        + ": " + displayHours, Toast.LENGTH_LONG)
                .show();

        // Runs after the save while breakTime and customBreak still hold this shift's break.
        recentBreakSave();

        // Save to sd card, then close activity
        new FileHelper(this).copyDbToSd();

        // The database copy is made after the row is written, then the screen closes.
        finish();
    }

    /**
     * Remembers a custom break for the break spinner. It acts only when the applied break is the
     * custom one and is not 0 or a preset; if it differs from custom_break_one, the old first
     * value moves to custom_break_two and the new one takes its place. For example one=25 and
     * two=40, saving with 20 leaves one=20 and two=25; saving with 20 again changes nothing.
     */
    private void recentBreakSave() {

        if (customBreak == breakTime && customBreak != 0 && customBreak != 15 && customBreak != 30 && customBreak != 45 && customBreak != 60) {
            if (customBreak != jobPrefs.getInt("custom_break_one", 0)) {

                if (jobPrefs.contains("custom_break_one")) {
                    int oldBreak = jobPrefs.getInt("custom_break_one", 0);
                    jobPrefs.edit().putInt("custom_break_two",
                            oldBreak).apply();
                }

                jobPrefs.edit().putInt("custom_break_one",
                        customBreak).apply();
            }
        }
    }

    // Get time difference between startTime and endTime, set to dif label
    public void updateHours() {
        // Set times to zero seconds
        calEnd.set(Calendar.SECOND, 0);
        // Recomputes everything derived from calStart and calEnd: rounding, labels, auto-break,
        // total and overtime.
        calStart.set(Calendar.SECOND, 0);

        // This first difference, before rounding and break, is what the auto-break rules measure;
        // calDif is set again at the end with the chosen break subtracted.
        calDif.setTimeInMillis(calEnd.getTimeInMillis() - calStart.getTimeInMillis());

        // Round time if enabled
        if (jobPrefs.getInt("auto_rounding", 0) != 0) {
            // The nonzero auto_rounding value is the increment in minutes; both ends are snapped
            // before the labels are drawn.
            calStart = roundTime(calStart);
            calEnd = roundTime(calEnd);
        }

        startDate.setText(dateText.format(calStart.getTime()));
        endDate.setText(dateText.format(calEnd.getTime()));
        startTime.setText(timeText.format(calStart.getTime()));
        endTime.setText(timeText.format(calEnd.getTime()));

        // Auto-breaks by number of hours
        boolean autoSelect = false;
        // Don't use if user is editing tho
        if (!updateMode) {
            // Auto-break runs only for new shifts, so a saved break is not replaced while editing.
            if (jobPrefs.getBoolean("autobreak", false)) {
                // A disabled rule keeps its threshold at 99999 hours, which no real shift reaches,
                // so it neither matches nor blocks the comparisons below.
                float minBreak1 = 99999, minBreak2 = 99999, minBreak3 = 99999;
                // Get total hours as a float. Example: 8h 15 would be 8.25
                float timeWorked = (float) (
                        ((calDif.getTimeInMillis() / 1000) / 60) / 60.0);

                // timeWorked is whole minutes over 60.0, so 8h 15m gives 495 / 60.0 = 8.25. The
                // first rule applies whenever its threshold is met.
                if (jobPrefs.getBoolean("enablebreak1", false)) {
                    minBreak1 = jobPrefs.getFloat("addbreak1", 0);
                    // If more than first break limit, set that break
                    if (timeWorked >= minBreak1) {
                        breakTime = jobPrefs.getInt("subbreak1", 0);
                        autoSelect = true;
                    }
                }
                // The second rule wins when its threshold is met and either the shift is below the
                // first threshold or the second threshold is the higher one. With rule 1 at 6h for
                // 30 minutes and rule 2 at 4h for 15, a 5h shift gets 15 and a 7h shift keeps 30.
                if (jobPrefs.getBoolean("enablebreak2", false)) {
                    minBreak2 = jobPrefs.getFloat("addbreak2", 0);
                    if (timeWorked >= minBreak2 && timeWorked < minBreak1
                            || timeWorked >= minBreak2 && minBreak1 < minBreak2) {
                        breakTime = jobPrefs.getInt("subbreak2", 0);
                        autoSelect = true;
                    }
                }
                // The third rule applies when its threshold is met and the shift sits below the
                // other thresholds in one of the listed combinations, or when its threshold is the
                // highest and exceeded; checked last, a match overrides earlier ones.
                if (jobPrefs.getBoolean("enablebreak3", false)) {
                    minBreak3 = jobPrefs.getFloat("addbreak3", 0);
                    if (timeWorked >= minBreak3 &&
                            (timeWorked < minBreak2 && timeWorked < minBreak1
                            || timeWorked < minBreak1 && timeWorked > minBreak2
                            || timeWorked < minBreak2 && timeWorked > minBreak1
                            || timeWorked > minBreak1
                            && minBreak3 > minBreak2 && minBreak3 > minBreak1
                            || timeWorked > minBreak2
                            && minBreak3 > minBreak2 && minBreak3 > minBreak1)) {
                        breakTime = jobPrefs.getInt("subbreak3", 0);
                        autoSelect = true;
                    }
                }
                // If below all times, set break to none
                if ((jobPrefs.getBoolean("enablebreak1", false)
                        || jobPrefs.getBoolean("enablebreak2", false)
                        || jobPrefs.getBoolean("enablebreak3", false)
                )
                        && timeWorked < minBreak1 && timeWorked < minBreak2
                        && timeWorked < minBreak3) {
                    // Below every enabled threshold the break is cleared; with the 6h and 4h rules
                    // above, a 3h shift gets 0.
                    autoSelect = true;
                    breakTime = 0;
                }

                // Only a rule match or the below-all case touches the spinner; 0 selects the
                // no-break entry and other minutes become the custom entry.
                if(autoSelect) {
                    setCustomSpin(breakTime);
                }

            }//autobreak check
        }
        // Subtract break time
        calDif.setTimeInMillis(
                calEnd.getTimeInMillis() - calStart.getTimeInMillis() - breakTime * 60 * 1000);

        // Overtime layouts if wage mode
        if (jobPrefs
                .getBoolean("overtime_enable", false)
                && jobPrefs.getInt("overtime_mode", 0) == 1) {
            // Mode 1 overtime is filled from the net minutes. With overtime_period 8,
            // overtime_two_period 12 and a 13h net shift (780 minutes), the first field shows 4.0
            // and the second 1.0; with only the first tier enabled it shows 5.0. At or below the
            // first period both fields are cleared.
            float totalMinutes = (calDif.getTimeInMillis() / 1000) / 60;

            if (totalMinutes > (jobPrefs.getFloat("overtime_period", 0) * 60)) {
                overtimeText.setText(
                        "" + Math.round(((totalMinutes - (jobPrefs.getFloat("overtime_period", 0)
                                * 60)) / 60) * 100.0) / (double) 100);

                // If second overtime is enabled and reached
                if (jobPrefs.getBoolean("overtime_two_enable", false)) {
                    if (totalMinutes > (jobPrefs.getFloat("overtime_two_period", 0) * 60)) {
                        // Show overtime 1;
                        overtimeText.setText(
                                "" + Math.round(((
                                        (jobPrefs.getFloat("overtime_two_period", 0) * 60)
                                                - (jobPrefs.getFloat("overtime_period", 0)
                                                * 60)) / 60) * 100.0) / (double) 100);

                        // Show overtime 2 hours.
                        overtimeTwoText.setText(
                                "" + Math.round(((totalMinutes - (jobPrefs
                                        .getFloat("overtime_two_period", 0) * 60)) / 60) * 100.0)
                                        / (double) 100);
                    } else {
                        // Clear overtime 2
                        overtimeTwoText.setText("");
                    }
                }
            } else { // Clear overtime and overtime 2
                overtimeText.setText("");
                overtimeTwoText.setText("");
            }
        }
        // Written last so the total shows the rounded, break-adjusted duration.
        totalTime.setText(formatTime(calDif));
    }

    /**
     * Snaps a calendar to the nearest multiple of auto_rounding minutes in place and returns the
     * same object. A remainder below half rounds down, otherwise up: with 15, minute 37 (remainder
     * 7) becomes 30 and minute 38 (remainder 8) becomes 45, and passing 59 carries into the next
     * hour. The increment has to be nonzero, since an int remainder by 0 throws; updateHours
     * checks this before calling.
     */
    public static Calendar roundTime(Calendar roundThis) {
        int roundIncrement = jobPrefs.getInt("auto_rounding", 15);

        // Get old time in minutes and round accordingly
        int unRoundedMinutes = roundThis.get(Calendar.MINUTE);
        int mod = unRoundedMinutes % roundIncrement;
        roundThis.add(Calendar.MINUTE, (mod < (float) roundIncrement / 2) ? -mod : roundIncrement - mod);
        return roundThis;
    }

    @Override
    public void onClick(View v) {
        // The id is stored before any picker is shown because the fragments read pickerSelected in
        // onCreateDialog and again when reporting the result.
        pickerSelected = v.getId();
        sendAnalytics("shift management", "manual date entry");
        switch (pickerSelected) {

            case R.id.button_startDate:

                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "start datePicker");
                break;

            case R.id.button_startTime:

                // Both time pickers share one tag; pickerSelected, not the tag, tells them apart.
                DialogFragment newStartTimeFragment = new TimePickerFragment();
                newStartTimeFragment.show(getSupportFragmentManager(), "timePicker");

                break;

            case R.id.button_endDate:

                DialogFragment newEndDateFragment = new DatePickerFragment();
                newEndDateFragment.show(getSupportFragmentManager(), "end datePicker");

                break;

            case R.id.button_endTime:

                DialogFragment newEndTimeFragment = new TimePickerFragment();
                newEndTimeFragment.show(getSupportFragmentManager(), "timePicker");

                break;

            case R.id.editText_total:

                onTotalClick();

                break;

            // Tapping the paid label toggles its checkbox.
            case R.id.textView_paidLabel:
                paidCheckBox.setChecked(!paidCheckBox.isChecked());
                break;

            default:
                break;
        }
    }

    /**
     * Lets the user type a total duration instead of a start time. Two dialogs are built, minutes
     * first, then hours; the hours dialog is shown last, sits on top and is answered first. Its
     * answer sets manTotal; the minutes answer adds to it, copies it into calDif, keeps calEnd
     * fixed and moves calStart back by that amount, then calls updateHours. For example 7 hours
     * and 30 minutes with an end of 17:00 puts the start at 09:30.
     */
    public void onTotalClick() {
        // Set manual total
        final Calendar manTotal = Calendar.getInstance();
        manTotal.setTimeInMillis(0);

        // Handle input of hours worked
        sendAnalytics("shift management", "total date entry");

        AlertDialog.Builder alertMinutes = new AlertDialog.Builder(this);

        final EditText inputMinutes = new EditText(this);
        inputMinutes.setGravity(Gravity.CENTER);
        inputMinutes.setInputType(InputType.TYPE_CLASS_NUMBER);

        alertMinutes.setMessage(R.string.minutes);

        alertMinutes.setView(inputMinutes);

        alertMinutes.setPositiveButton(getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Handle blank entries
                        int manualMinutes;
                        if (inputMinutes.getText().toString().equals("")) {
                            manualMinutes = 0;
                        } else {
                            try {
                                manualMinutes = Integer.parseInt(inputMinutes.getText().toString());
                            } catch (NumberFormatException nfe) {
                                manualMinutes = 0;
                            }
                        }
                        // Set total manually
                        manTotal.setTimeInMillis(
                                manTotal.getTimeInMillis() + manualMinutes * 60 * 1000);
                        manTotal.set(Calendar.SECOND, 0);
                        // calDif is set before calStart is derived from it; updateHours then
                        // recomputes calDif from the new start and end.
                        calDif.setTimeInMillis(manTotal.getTimeInMillis());
                        calStart.setTimeInMillis(calEnd.getTimeInMillis() - calDif.getTimeInMillis());

                        startDate.setText(dateText.format(calStart.getTime()));
                        startTime.setText(timeText.format(calStart.getTime()));
                        updateHours();
                    }
                });

        AlertDialog alertDialogMinutes = alertMinutes.create();
        if (alertDialogMinutes.getWindow() != null) {
            alertDialogMinutes.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        alertDialogMinutes.show();

        // HOURS INPUT
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        alert.setMessage(R.string.hours);

        alert.setView(input);

        alert.setPositiveButton(getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Handle blank entries
                        int manualHours;

                        // Blank or unparsable input counts as 0 hours; the value replaces manTotal
                        // rather than adding to it.
                        if (input.getText().toString().equals("")) {
                            manualHours = 0;
                        } else {
                            try {
                                manualHours = Integer.parseInt(input.getText().toString());
                            } catch (NumberFormatException nfe) {
                                manualHours = 0;
                            }
                        }
                        // Set total manually
                        manTotal.setTimeInMillis(manualHours * 60 * 60 * 1000);

                    }
                });

        AlertDialog alertDialog = alert.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        alertDialog.show();

    }

    /**
     * Applies a picked date to start or end. The total is recomputed only when the start ends up
     * before the end; otherwise it shows the zero-time text and an invalid-time toast.
     */
    public void onDatePicked(int selectedButton, int year, int month, int day) {
        Calendar tempC = Calendar.getInstance();

        switch (selectedButton) {

            case R.id.button_startDate:
                tempC.setTimeInMillis(calStart.getTimeInMillis());
                tempC.set(year, month, day);

                calStart.set(year, month, day);
                // An end now earlier than the start takes the start's date, keeping its own time
                // of day.
                if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
                    calEnd.set(year, month, day);
                    // The extra second is dropped again when updateHours zeroes seconds.
                    calEnd.set(Calendar.SECOND, calEnd.get(Calendar.SECOND) + 1);
                    endDate.setText(dateText.format(calEnd.getTime()));
                }

                // Whole hours from start to end, truncated by integer division. Over 24 the end
                // moves to the start's date: a start moved to 09:00 on the 1st with the end at
                // 17:00 on the 5th (104 hours) puts the end at 17:00 on the 1st.
                long hoursDifference = ((calEnd.getTimeInMillis() - calStart.getTimeInMillis()) / 1000) / 60 / 60;
                log("hours start before end: " + hoursDifference);

                //Auto adjust end time if shift is over 24 hours
                if (hoursDifference > 24) {
                    calEnd.set(year, month, day);
                    calEnd.set(Calendar.SECOND, calEnd.get(Calendar.SECOND) + 1);
                    endDate.setText(dateText.format(calEnd.getTime()));
                }

                startDate.setText(dateText.format(calStart.getTime()));

                // Set total time to zero if start date after end date
                if (tempC.getTimeInMillis() - calEnd.getTimeInMillis() < 0) {
                    // tempC is the start with its new date, compared against the end after any
                    // adjustment above.
                    updateHours();
                } else {
                    totalTime.setText(R.string.zero_time);
                    Toast.makeText(this, getResources().getString(R.string.invalid_time),
                            Toast.LENGTH_LONG)
                            .show();
                }

                break;

            // Changing the end date never moves the start; an end on or before the start shows
            // zero and a toast.
            case R.id.button_endDate:
                tempC.setTimeInMillis(calEnd.getTimeInMillis());
                tempC.set(year, month, day);

                calEnd.set(year, month, day);
                endDate.setText(dateText.format(calEnd.getTime()));

                // Set total time to zero if start date after end date
                if (calStart.getTimeInMillis() - tempC.getTimeInMillis() < 0) {
                    updateHours();
                } else {
                    totalTime.setText(R.string.zero_time);
                    Toast.makeText(this, getResources().getString(R.string.invalid_time),
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same pattern for times: only hour and minute change on the chosen calendar and its date
     * stays, so an end time earlier than the start on the same day is not rolled to the next day.
     * updateHours runs only when start is strictly before end.
     */
    private void onTimePicked(int pickerSelected, int hourOfDay, int minute) {
        // Do something with hours/minutes
        Calendar tempC = Calendar.getInstance();

        switch (pickerSelected) {
            case R.id.button_startTime:
                tempC.setTimeInMillis(calStart.getTimeInMillis());
                tempC.set(Calendar.HOUR_OF_DAY, hourOfDay);
                tempC.set(Calendar.MINUTE, minute);

                // Set new date from input
                calStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calStart.set(Calendar.MINUTE, minute);

                startTime.setText(timeText.format(calStart.getTime()));
                startDate.setText(dateText.format(calStart.getTime()));

                // Set total time to zero if start date after end date
                if (tempC.getTimeInMillis() - calEnd.getTimeInMillis() < 0) {
                    updateHours();
                } else {
                    totalTime.setText(R.string.zero_time);
                    Toast.makeText(this, getResources().getString(R.string.invalid_time),
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.button_endTime:
                tempC.setTimeInMillis(calEnd.getTimeInMillis());
                tempC.set(Calendar.HOUR_OF_DAY, hourOfDay);
                tempC.set(Calendar.MINUTE, minute);

                calEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calEnd.set(Calendar.MINUTE, minute);
                endTime.setText(timeText.format(calEnd.getTime()));
                endDate.setText(dateText.format(calEnd.getTime()));

                // Set total time to zero if start date after end date
                if (calStart.getTimeInMillis() - tempC.getTimeInMillis() < 0) {
                    updateHours();
                } else {
                    totalTime.setText(R.string.zero_time);
                    Toast.makeText(this, getResources().getString(R.string.invalid_time),
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    // Create options menu for the action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.new_shift, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns to MainActivity with CLEAR_TOP, without the leaving warning; settings opens
        // JobSettings for the picked job when one has been picked.
        switch (item.getItemId()) {
            case android.R.id.home:
                sendAnalytics("app", "actionbar home");

                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            case R.id.action_settings:
                sendAnalytics("settings", "actionbar settings");

                Intent intentSettings = new Intent(this, JobSettings.class);
                if (jobName != null && !jobName.equals("")) {
                    intentSettings.putExtra("job", jobName);
                }
                intentSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentSettings);

                return true;

            case R.id.action_help:
                sendAnalytics("info", "actionbar help info");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle(getResources().getText(R.string.new_shift_help_title));

                // set dialog message
                alertDialogBuilder
                        .setMessage(getResources().getText(R.string.new_shift_help_msg))
                        .setNegativeButton(
                                getResources().getText(R.string.continue_msg),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // INFO

    public void onHolidayClick(View v) {

        // Shows an info dialog about holiday pay whose single button closes it.
        sendAnalytics("info", "holiday info");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getResources().getText(R.string.holiday_pay));

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getText(R.string.holiday_new_shift_info))
                .setNegativeButton(
                        getResources().getText(R.string.continue_msg),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    public void onOvertimeClick(View v) {
        // Same single-button info dialog, about the overtime fields.
        sendAnalytics("info", "overtime input info");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getResources().getText(R.string.overtime));

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getText(R.string.overtime_info))
                .setNegativeButton(
                        getResources().getText(R.string.continue_msg),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    public void onTotalTipClick(View v) {
        // Same single-button info dialog, about entering total hours.
        sendAnalytics("info", "total hours input info");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getResources().getText(R.string.total_hours_title));

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getText(R.string.total_hours_info))
                .setNegativeButton(
                        getResources().getText(R.string.continue_msg),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Has an empty body, so the log calls across the activity produce no output.
     */
    private void log(String s) {
    }

    /**
     * Sends an event under the fixed category Home Page with the given action and label, only when
     * analytics are enabled in globalPrefs and onResume has set the tracker; an exception from
     * sending is printed and ignored.
     */
    public void sendAnalytics(String action, String label) {
        if (SettingsHelper.analyticsEnabled(globalPrefs)) {
            if (analyticsTracker != null) {
                try {
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Home Page")
                            .setAction(action)
                            .setLabel(label)
                            .build());
                } catch (Exception e) {
                    //Handle missing google play service error
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * SHIFT INPUT AUTO FILL
     */
    // Create DatePicker
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the selected calendar, or the current date, as the default date in the picker
            final Calendar c;
            // The dialog starts from calStart or calEnd according to pickerSelected, which onClick
            // sets before showing; any other id falls back to today.
            switch (pickerSelected) {
                case R.id.button_startDate:
                    c = calStart;
                    break;
                case R.id.button_endDate:
                    c = calEnd;
                    break;
                default:
                    c = Calendar.getInstance();
                    break;
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            Context context = getActivity();
            // Use a Holo dialog theme on Samsung devices running Android 5.0 with a non-English locale
            if(isBrokenSamsungDevice()) {
                context = new ContextThemeWrapper(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog);
            }

            // The dialog reports the chosen date to onDateSet on this fragment.
            return new DatePickerDialog(context, this, year, month, day);
        }

        /**
         * Hands the date to the hosting NewShift with pickerSelected so it knows which label was
         * tapped; the month is zero-based as in Calendar.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            ((NewShift) getActivity()).onDatePicked(pickerSelected, year, month, day);
        }

        /**
         * Checks for a Samsung device on Android 5.0 with a non-English locale.
         *
         * @return true if so
         */
        private static boolean isBrokenSamsungDevice() {
            // Matches the manufacturer case-insensitively, API level 21 exactly, and any default
            // language other than en.
            boolean notEng = !Locale.getDefault().getLanguage().equals("en");
            return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                    && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && notEng);
        }

    }

    @SuppressLint("ValidFragment")
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            Calendar c = Calendar.getInstance();
            String tempTitle = "";
            // Start and end seed the dialog from calStart or calEnd with a matching title; any
            // other id shows the current time with an empty title.
            switch (pickerSelected) {
                case R.id.button_startTime:
                    c = calStart;
                    tempTitle = getString(R.string.starting);
                    break;
                case R.id.button_endTime:
                    c = calEnd;
                    tempTitle = getString(R.string.ending);
                    break;
                default:
                    break;
            }

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Uses the same twenty_four_hour preference as the time labels so dialog and labels
            // agree.
            Boolean twentyFourHour = false;
            if (globalPrefs
                    .getBoolean("twenty_four_hour", false)) {
                twentyFourHour = true;
            }
            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog tPicker = new TimePickerDialog(getActivity(), this, hour, minute,
                    twentyFourHour);
            tPicker.setTitle(tempTitle);
            return tPicker;
        }

        /**
         * Passes the hour and minute to the hosting NewShift with pickerSelected; onTimePicked is
         * private but reachable because this class is nested in NewShift.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Do something with the time chosen by the user
            ((NewShift) getActivity()).onTimePicked(pickerSelected, hourOfDay, minute);
        }
    }

}
