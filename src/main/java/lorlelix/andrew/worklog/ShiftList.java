/*
 * Shows one job's logged shifts as a table for one date range at a time, with a totals row and an
 * optional paycheck breakdown. A view mode (all, pay period, week, month or year) decides how
 * startCal and endCal are placed around the reference date newCal. Each mode handler, once it has
 * a range, passes it in seconds to createShiftList, which loads the rows, animates the swap and
 * then calls updateTotals. Tabs, next and previous, horizontal flings, the date picker, job
 * selection, column-header sorting and row context-menu edits all lead back to that call. Job
 * settings come from jobPrefs, while the view mode, sort column and sort order persist in
 * globalPrefs.
 */
package lorlelix.andrew.worklog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.DialogFragment;
import androidx.core.view.GestureDetectorCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ShiftList extends AppCompatActivity implements ActionBar.OnNavigationListener,
        AdapterView.OnItemClickListener {

    /**
     * Reference date that every range is built around. It is static so the static
     * DatePickerFragment can replace it. It keeps its value for the life of the process, so a
     * picked date still applies when the activity is recreated.
     */
    static Calendar newCal = Calendar.getInstance();
    /**
     * View mode index, matching the tab order: 0 all, 1 pay period, 2 week, 3 month, 4 year. It is
     * static so DatePickerFragment can dispatch on it, and it is saved as "shift_view" whenever a
     * mode handler runs.
     */
    static int currentMode = 0;
    /**
     * True means the sort column is ordered descending: createShiftList appends " DESC" to the
     * column name, and the export does the same.
     */
    static boolean ordering = false;
    /**
     * Database column name used as the sort key. getCurrentSortedHeader maps it back to the header
     * view that shows the sort icon.
     */
    static String orderedColumn = "start_time";
    /**
     * Job names in jobs-cursor order, filled in onResume. The spinner position passed to
     * onNavigationItemSelected indexes into this list.
     */
    ArrayList<String> itemList;
    /**
     * Shift id of the row whose context menu was opened last. It is set in onCreateContextMenu and
     * read later by the menu handlers and their confirmation dialogs.
     */
    long selectedLogId;
    SharedPreferences globalPrefs;
    /**
     * Settings of the selected job. Column visibility, pay period, overtime and paycheck settings
     * are all read from here, so it must be set before any list is built.
     */
    SharedPreferences jobPrefs;
    /**
     * Header that currently carries the sort icon, kept so the icon can be cleared from it before
     * another header gets it.
     */
    TextView currentHeaderTextView = null;
    /**
     * 0 when no paging is in progress, 1 after next, 2 after previous. getFadeInAnimSet reads it
     * to choose the slide-in side, and it is reset to 0 once the new list is attached.
     */
    public int pagingDirection = 0;
    /**
     * While true, createShiftList attaches the new adapter at once with only a fade-in and skips
     * the exit animation. onResume sets it, and the first non-empty list clears it.
     */
    public boolean resuming = true;
    /**
     * Exit animations are collected here. onNextClick and onPrevClick start it afresh with a slide,
     * createShiftList adds the fade-out, and the new adapter is only attached when this set ends.
     */
    AnimationSet chartAnimationSet = new AnimationSet(false);
    /**
     * Opened and closed around each use in this class instead of being held open.
     */
    private DBAdapter db = new DBAdapter(this);
    /**
     * startCal and endCal bound the range on screen, with start at the beginning of its first day
     * and end at the end of its last. The payPeriod calendars are scratch values used only while
     * onPayClick locates the pay period.
     */
    private Calendar startCal, endCal, payPeriodCalStart = Calendar.getInstance(),
            payPeriodCalEnd = Calendar.getInstance();
    /**
     * Name of the preferences file of the selected job. It is the default name unless the job
     * that onNavigationItemSelected picks has its own reference, and it is passed to the
     * spreadsheet settings screen.
     */
    private String jobPreferencesFile = "lorlelix.andrew.worklog", currentJob;
    /**
     * Enter animations last 1000 ms and exit animations 400 ms, so the old list leaves faster than
     * the new one arrives.
     */
    private long enterAnimDuration = 1000;
    private long exitAnimDuration = 400;
    private ListView shiftListView;
    private boolean isPro;
    private View scrollView;
    private Tracker mTracker;
    private GestureDetectorCompat mDetector;
    /**
     * Shifts of the list on screen. updateTotals computes totals from it, and the export menu uses
     * it to check that there is something to export. It is replaced only when a range has shifts.
     */
    private ArrayList<Shift> globalShiftsArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView, so that views are
        // inflated with its attributes.
        ThemeSwitcher tSwitch = new ThemeSwitcher(this);
        //Sets app theme
        setTheme(tSwitch.themeSwitch());
        tSwitch.mainContext = null;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.log_list);

        globalPrefs = getSharedPreferences("lorlelix.andrew.worklog", MODE_PRIVATE);
        jobPrefs = getSharedPreferences("lorlelix.andrew.worklog", MODE_PRIVATE);

        // Restores the last view mode before the tabs are built, so setupTabLayout can select the
        // matching tab.
        currentMode = globalPrefs.getInt("shift_view", 0);

        //Tabs: All, Pay, Week, Month, Year
        // Add the tabs
        setupTabLayout();

        // Fed from dispatchTouchEvent so flings are seen even when a child view consumes the
        // touch.
        mDetector = new GestureDetectorCompat(this, new CustomGestureListener());

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        startCal = Calendar.getInstance();
        endCal = Calendar.getInstance();

        shiftListView = findViewById(R.id.listView_shiftList);
        scrollView = findViewById(R.id.horizontalScrollView1);

        // Long-presses on rows open the context menu built in onCreateContextMenu, and onItemClick
        // opens the same menu on a plain tap.
        registerForContextMenu(shiftListView);

        // Restores the sort column and direction that sortColumn saved, before any list is built.
        orderedColumn = globalPrefs.getString("column_to_sort", "start_time");
        ordering = globalPrefs.getBoolean("column_order", false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched to the views first, then to the gesture detector. The detector's
        // result becomes the return value.
        super.dispatchTouchEvent(ev);
        return mDetector.onTouchEvent(ev);
    }

    /**
     * Turns horizontal flings into paging, but only when the table cannot scroll further in the
     * fling's direction, so dragging a wide table is not taken as a page change.
     */
    private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean enableRightScroll = false, enableLeftScroll = false;

        @Override
        public boolean onDown(MotionEvent event) {

            // Each new touch starts with both flags off, so only the edge state at the start of
            // this gesture counts.
            enableRightScroll = false;
            enableLeftScroll = false;

            log("GESTURE", "onDown: " + event.toString());

            //Check if the table can be scroll horizontally in either direction
            if (!scrollView.canScrollHorizontally(-1)) {
                log("GESTURE", "on left edge");
                enableLeftScroll = true;
            } else {
                log("GESTURE", "not on left edge");
            }
            if (!scrollView.canScrollHorizontally(1)) {
                log("GESTURE", "on right edge");
                enableRightScroll = true;
            } else {
                log("GESTURE", "not on right edge");
            }

            log("GESTURE", "onDown enableRightScroll: " + enableRightScroll);
            log("GESTURE", "onDown enableLeftScroll: " + enableLeftScroll);

            // Returning true from onDown is what lets the detector go on to report onFling for
            // this gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            if (event1 != null && event2 != null) {
                //Handle gesture methods for time scrolling
                log("GESTURE", "onFling enableRightScroll: " + enableRightScroll);
                log("GESTURE", "onFling enableLeftScroll: " + enableLeftScroll);

                // Positive diffX means the finger moved right, which pages back.
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();

                // The movement must be mostly horizontal, longer than 100 px and faster than 100
                // px/s. For example, diffX 150, diffY 40 and velocityX 800 qualifies, while diffX
                // 80 does not.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {

                    log("GESTURE", "enableRightScroll fling: " + enableRightScroll);
                    log("GESTURE", "enableLeftScroll fling: " + enableLeftScroll);
                    log("GESTURE", "diffX:  " + diffX);

                    // A rightward fling pages back only when the table sits at its left edge, and
                    // a leftward fling pages forward only at its right edge.
                    if (diffX > 0) {
                        if (enableLeftScroll) {
                            onPrevClick(null);
                            // Clearing both flags means a fling pages at most once before the next
                            // onDown.
                            enableRightScroll = false;
                            enableLeftScroll = false;
                        }
                        log("GESTURE", "plus click");
                    } else {
                        if (enableRightScroll) {
                            onNextClick(null);
                            enableRightScroll = false;
                            enableLeftScroll = false;
                        }
                        log("GESTURE", "minus click");
                    }
                }

            }
            return true;
        }
    }

    /**
     * Shows the rating dialog only when AppRatingManager says it is due. Rate and No both stop
     * future prompts, while Not now only postpones them.
     */
    private void appRatingPrompt() {

        if (AppRatingManager.shouldPrompt(this)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getResources().getText(R.string.rating_prompt_title));

            alertDialogBuilder.setMessage(getResources().getText(R.string.rating_prompt_msg));

            // isPro also decides which store page the positive button opens.
            isPro = PaidCheck.paidCheck(this);

            if (isPro) {
                alertDialogBuilder.setMessage(getResources().getText(R.string.rating_prompt_msg_pro));
            }

            //If OK, go to the play store.
            alertDialogBuilder.setPositiveButton(getResources().getText(R.string.rating_prompt_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            sendAnalytics("rating prompt", "rate_from_prompt");

                            Uri uri;
                            // The prompt is switched off before the store is opened, so it stays
                            // off even if the launch fails.
                            AppRatingManager.dontShowAgain(getApplicationContext());

                            if (isPro) {
                                uri = Uri.parse("market://details?id=lorlelix.andrew.worklogkey");
                            } else {
                                uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            }

                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // ActivityNotFoundException is thrown when nothing can handle the
                            // market URI. It is caught and reported with a toast.
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

            alertDialogBuilder.setNegativeButton(getResources().getText(R.string.rating_prompt_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            sendAnalytics("rating prompt", "dont_show_again_from_prompt");

                            AppRatingManager.dontShowAgain(getApplicationContext());
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.setNeutralButton(getResources().getText(R.string.rating_prompt_not_now),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            sendAnalytics("rating prompt", "not_now_from_prompt");

                            AppRatingManager.postponeRating(getApplicationContext());
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }

    }

    /**
     * Spinner callback for choosing a job. It points the database at that job's table, loads the
     * job's preferences file, remembers the job as active and rebuilds the list for the current
     * tab.
     */
    public boolean onNavigationItemSelected(int position, long id) {
        log("GGG", "onNavigationItemSelected");
        //Switch to the selected job and load its preferences

        db.open();
        // The position is valid because itemList backs the spinner adapter set up in onResume.
        currentJob = itemList.get(position);
        db.setJobTable(currentJob);

        // Falls back to the shared file for the job whose reference is "shifts". Only other jobs
        // get their own "lorlelix.<reference>" file.
        jobPreferencesFile = "lorlelix.andrew.worklog";
        jobPrefs = getSharedPreferences(jobPreferencesFile, MODE_PRIVATE);

        if (db.getJobReference(currentJob).compareTo("shifts") != 0) {
            jobPreferencesFile = "lorlelix." + db.getJobReference(currentJob);
            jobPrefs = getSharedPreferences(jobPreferencesFile, MODE_PRIVATE);
        }

        // onResume reads "activeJob" to reselect this job the next time the spinner is built.
        globalPrefs.edit().putString("activeJob", currentJob).apply();

        db.close();

        switchToCurrentTab();

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        // Stop reporting is done only when analytics is enabled. Any exception is printed and
        // ignored, so analytics never interrupts the lifecycle.
        super.onStop();

        if (SettingsHelper.analyticsEnabled(globalPrefs)) {
            try {
                GoogleAnalytics.getInstance(this).reportActivityStop(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list built by this resume appears without the exit animation.
        resuming = true;
        isPro = PaidCheck.paidCheck(this);

        //If the app is in the paid version, show the spinner and populate it
        //with all the the jobs. If not, just hide the spinner.
        if (isPro) {

            db.open();

            // The job spinner appears only for the paid version when more than one job row exists.
            // Otherwise the default title is shown and the current tab is built directly.
            if (db.jobsTableExist() && db.getJobs().getCount() > 1) {

                log("GGG", "setup multi-job stuff");

                // Set up action bar to display the spinner in the drop down form

                // get a reference to the action bar and hide the title, then activate the spinner
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {

                    actionBar.setDisplayShowTitleEnabled(false);
                    // List navigation replaces the title with a job drop-down in the action bar.
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

                }

                itemList = new ArrayList<>();

                Cursor jobsCursor = db.getJobs();

                while (jobsCursor.moveToNext()) {

                    // Column index 2 of each job row supplies the name shown in the spinner and
                    // later passed to setJobTable.
                    itemList.add(jobsCursor.getString(2));

                }
                jobsCursor.close();

                int dropdownLayout = R.layout.shift_list_job_spinner_dropdown;

                //Sets dropdown to dark version, has white text
                if (globalPrefs.getInt("theme", 0) == 1) {
                    dropdownLayout = R.layout.shift_list_job_spinner_dropdown_dark;
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                        R.layout.shift_list_job_spinner, R.id.job, itemList);
                arrayAdapter.setDropDownViewResource(dropdownLayout);

                // This branch does not call switchToCurrentTab itself, so the list is built
                // through the navigation callback, onNavigationItemSelected.
                actionBar.setListNavigationCallbacks(arrayAdapter, this);

                if (globalPrefs.contains("activeJob")) {

                    // Falls back to the first job when the stored name matches no entry. When
                    // several entries match, the last one wins.
                    int activeJob = 0;

                    for (int i = 0; i < itemList.size(); i++) {
                        if (globalPrefs.getString("activeJob", "").equals(itemList.get(i))) {
                            activeJob = i;
                        }
                    }

                    actionBar.setSelectedNavigationItem(activeJob);

                }
            } else {
                // With a single job, jobPrefs keeps the default file set in onCreate or left by a
                // previous job selection.
                switchToCurrentTab();
                setTitle(getResources().getString(R.string.shifts));
            }

            db.close();

        } else {
            switchToCurrentTab();
            setTitle(getResources().getString(R.string.shifts));
        }

        log("GGG", "resume switch tab");

        // Sends a screen view. mTracker is assigned here, so sendAnalytics events before this
        // point are dropped.
        if (SettingsHelper.analyticsEnabled(globalPrefs)) {
            try {
                GoogleAnalytics.getInstance(this).reportActivityStart(this);
                mTracker = ((MyApplication) getApplication()).getTracker();
                mTracker.setScreenName("Shift List");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The expanded or collapsed state of the paycheck breakdown is stored per job under
        // "paycheck_details".
        if (!jobPrefs.getBoolean("paycheck_details", false)) {
            PayCheckCalculationsShow(false);
        } else {
            PayCheckCalculationsShow(true);
        }

        // Runs on every resume. AppRatingManager decides whether the dialog actually appears.
        appRatingPrompt();
    }

    /**
     * Builds the five view-mode tabs, in the same order as the currentMode values, and chooses
     * fixed or scrollable layout depending on whether the tabs fit on screen.
     */
    private void setupTabLayout() {

        TabLayout tabLayout = findViewById(R.id.tabLayout);

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.all)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.pay_period)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.header_week)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.header_month)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.header_year)));

        // The tabs fill the width when they are narrower than the screen, and scroll otherwise.
        // The layout is not measured yet in onCreate, so the tabs are measured here first.
        tabLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Compares the unconstrained width of all five tabs with the display width in pixels. If
        // they fit, they are stretched across the screen.
        if (tabLayout.getMeasuredWidth() < getResources().getDisplayMetrics().widthPixels) {

            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            ViewGroup.LayoutParams mParams = tabLayout.getLayoutParams();
            mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tabLayout.setLayoutParams(mParams);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The saved tab is selected before the listener is attached, so restoring it does not
        // build a list. onResume does that.
        TabLayout.Tab tab = tabLayout.getTabAt(currentMode);

        if (tab != null) {
            tab.select();
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                log("tabs", "tab selected: " + tab.getPosition());
                // The tab position is the mode index, so switchToCurrentTab can dispatch on it.
                currentMode = tab.getPosition();

                log("GGG", "tab selected");

                switchToCurrentTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //Finds tab that was last selected
    public void switchToCurrentTab() {

        log("GGG", "switchToCurrentTab");

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Keeps the tab strip in step with currentMode, which can also be changed from outside the
        // tabs.
        int tabPosition = tabLayout.getSelectedTabPosition();

        if (tabPosition != currentMode) {
            TabLayout.Tab tab = tabLayout.getTabAt(currentMode);

            if (tab != null) {
                tab.select();
            }
        }

        // Each mode handler sets the range and builds the list. Values outside 0 to 4 build
        // nothing.
        switch (currentMode) {
            case 0:
                onAllClick();
                break;
            case 1:
                onPayClick();
                break;
            case 2:
                onWeekClick();
                break;
            case 3:
                onMonthClick();
                break;
            case 4:
                onYearClick();
                break;
        }
    }

    /**
     * Sizes the table from the number of optional columns turned on for the job. Each enabled
     * column adds 100 dp to a 360 dp base, and the table is stretched to the screen when the
     * screen is wider than that.
     */
    public void setListWidth() {

        //Resizes shift list so that is takes up the whole width of the screen
        Resources resources = getResources();
        // Both widths are converted from dp to pixels, so they can be compared with the screen
        // width in pixels.
        int columnExtra = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, resources.getDisplayMetrics());
        int columnAdjust = 0;

        //0 columns default
        //Calculates minimum listview width, based on static width of 100dp * number of columns displayed
        if (jobPrefs.getBoolean("showPaid", false)) {
            columnAdjust += columnExtra;
        }
        if (jobPrefs.getBoolean("show_breaks", false)) {
            columnAdjust += columnExtra;
        }
        if (jobPrefs.getBoolean("showSales", false)) {
            columnAdjust += columnExtra;
        }
        if (jobPrefs.getBoolean("showTips", false)) {
            columnAdjust += columnExtra;
        }
        if (jobPrefs.getBoolean("wages", false)) {
            columnAdjust += columnExtra;
        }
        // The holiday column counts only when wages are also shown, the same condition
        // hideOrShowColumns uses for it.
        if (jobPrefs.getBoolean("holiday_pay_enabled", false) && jobPrefs.getBoolean("wages", false)) {
            columnAdjust += columnExtra;
        }
        if (jobPrefs.getBoolean("mileageEnable", false)) {
            columnAdjust += columnExtra;
        }
        if (jobPrefs.getBoolean("showExpenses", false)) {
            columnAdjust += columnExtra;
        }
        if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {
            columnAdjust += columnExtra;
        }
        if (jobPrefs.getBoolean("enableShiftDifferentialTwo", false)) {
            columnAdjust += columnExtra;
        }
        // A second overtime column is counted only inside the first one's condition.
        if (SettingsHelper.isOvertimeInShiftMode(jobPrefs)) {

            columnAdjust += columnExtra;

            if (jobPrefs.getBoolean("overtime_two_enable", false)) {
                columnAdjust += columnExtra;
            }

        }

        int minTableWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, resources.getDisplayMetrics());
        int screenWidth = newWidthGet();

        View line = findViewById(R.id.view_widthLeader);

        //Compares minimum listview width to screen width,if smaller
        //allow table to horizontally scroll and get wider
        if (screenWidth > (minTableWidth + columnAdjust)) {
            // For example, with three optional columns the minimum is 360 + 300 = 660 dp. A screen
            // wider than that in pixels gets the full screen width, and a narrower one gets 660
            // dp, letting the scroll view scroll.
            line.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, line.getLayoutParams().height));
        } else {
            line.setLayoutParams(new LinearLayout.LayoutParams(minTableWidth + columnAdjust, line.getLayoutParams().height));
        }

    }

    /**
     * Returns the width in pixels of the window manager's default display.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int newWidthGet() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Shows every shift. startCal is set to the epoch and endCal to a fixed upper bound.
     */
    public void onAllClick() { //Button to display all shifts
        sendAnalytics("view shifts", "view by all");

        // The millisecond value given to endCal and the seconds value passed to createShiftList
        // are the same bound, differing by a factor of 1000, and must stay matched.
        startCal.setTimeInMillis(0);
        endCal.setTimeInMillis(32503683661000L);
        currentMode = 0;
        globalPrefs.edit().putInt("shift_view", 0).apply();

        log("GGG", "all create shiftlist");

        createShiftList(0, 32503683661L);
    }

    /**
     * Finds the pay period that contains newCal from the job's "payStart" (seconds), "payLength"
     * and "payMode". payMode 0 counts the length in weeks, 2 in days, 1 in months, and 3 is the
     * fixed halves 1–15 and 16–end of month. Without a pay period it empties the table and shows a
     * toast.
     */
    public void onPayClick() { //Button to display shifts from current pay period

        setMaxAndMin();
        currentMode = 1;
        globalPrefs.edit().putInt("shift_view", 1).apply();

        sendAnalytics("view shifts", "view by pay period");

        int payLength = jobPrefs.getInt("payLength", 0);
        int payMode = jobPrefs.getInt("payMode", 0);
        long payStart = jobPrefs.getLong("payStart", 0);

        // A zero length or a missing start means no pay period is configured.
        if (payLength != 0 && payStart > 0) {

            //Convert seconds stored in SharedPreferences to milliseconds
            payPeriodCalStart.setTimeInMillis(payStart * 1000);
            payPeriodCalEnd.setTimeInMillis(payStart * 1000);

            // The scratch calendars are moved to the start and end of the payStart day before
            // periods are counted.
            payPeriodCalStart.set(Calendar.HOUR_OF_DAY, payPeriodCalStart.getMinimum(Calendar.HOUR_OF_DAY));
            payPeriodCalEnd.set(Calendar.HOUR_OF_DAY, payPeriodCalEnd.getMaximum(Calendar.HOUR_OF_DAY));

            payPeriodCalStart.set(Calendar.MINUTE, payPeriodCalStart.getMinimum(Calendar.MINUTE)+1);
            payPeriodCalEnd.set(Calendar.MINUTE, payPeriodCalEnd.getMaximum(Calendar.MINUTE)-1);

            payPeriodCalStart.set(Calendar.SECOND, payPeriodCalStart.getMinimum(Calendar.SECOND));
            payPeriodCalEnd.set(Calendar.SECOND, payPeriodCalEnd.getMaximum(Calendar.SECOND));

            //Handles pay lengths counted in days or weeks
            if (payMode == 0 || payMode == 2) {

                //If the length is in weeks, convert it to days
                if (payMode == 0) {
                    payLength *= 7;
                }

                //Adds length to start
                payPeriodCalEnd.set(Calendar.DAY_OF_YEAR, payPeriodCalStart.get(Calendar.DAY_OF_YEAR) + payLength);

                //Checks to see if new pay period includes current date
                if (payPeriodCalStart.getTimeInMillis() < newCal.getTimeInMillis() && payPeriodCalEnd.getTimeInMillis() > newCal.getTimeInMillis()) {

                    //If so, set range to the middle pay range of the current date
                    startCal.setTimeInMillis(payPeriodCalStart.getTimeInMillis());

                    endCal.setTimeInMillis(payPeriodCalEnd.getTimeInMillis());
                    // The stored end is the first day of the next period, so one day is taken off
                    // to make it inclusive.
                    endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - 1);

                    setMaxAndMin();

                } else if (payPeriodCalStart.getTimeInMillis() < newCal.getTimeInMillis()) {
                    //If the pay range occurred before the current date, find
                    //out how many pay periods have occurred since then, and add
                    payPeriodCalEnd.set(Calendar.DAY_OF_YEAR, payPeriodCalEnd.get(Calendar.DAY_OF_YEAR) - 1);

                    // Steps whole periods forward until the end reaches newCal. For example, with
                    // a 14-day length, a start on day 10 and today on day 40, the end goes 23, 37,
                    // 51, and the range becomes days 38 to 51. The lenient Calendar carries day
                    // numbers past the year's end into the next year.
                    do {
                        payPeriodCalEnd.set(Calendar.DAY_OF_YEAR, payPeriodCalEnd.get(Calendar.DAY_OF_YEAR) + payLength);
                    } while (payPeriodCalEnd.getTimeInMillis() < newCal.getTimeInMillis());

                    endCal.setTimeInMillis(payPeriodCalEnd.getTimeInMillis());

                    startCal.setTimeInMillis(endCal.getTimeInMillis());
                    // The start is the first day of the period that ends at endCal: end minus
                    // length plus one, e.g. 51 − 14 + 1 = 38.
                    startCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) - payLength + 1);

                    setMaxAndMin();

                } else {
                    //If the pay range occurred after the current date, find
                    //out how many pay periods have occurred and subtract from start
                    do {
                        // A start in the future steps back whole periods until it is not after
                        // newCal. For example, a start on day 60, a 14-day length and today on day
                        // 40 give 46 and then 32, so the range is days 32 to 45.
                        payPeriodCalStart.set(Calendar.DAY_OF_YEAR, payPeriodCalStart.get(Calendar.DAY_OF_YEAR) - payLength);
                    } while (payPeriodCalStart.getTimeInMillis() > newCal.getTimeInMillis());

                    startCal.setTimeInMillis(payPeriodCalStart.getTimeInMillis());

                    endCal.setTimeInMillis(startCal.getTimeInMillis());
                    endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) + payLength - 1);
                    setMaxAndMin();

                }
            } else if (payMode == 1) {

                //Adds x months to start
                payPeriodCalEnd.set(Calendar.MONTH, payPeriodCalEnd.get(Calendar.MONTH) + payLength);

                //Checks to see if new pay period includes current date
                if (payPeriodCalStart.getTimeInMillis() < newCal.getTimeInMillis() && payPeriodCalEnd.getTimeInMillis() > newCal.getTimeInMillis()) {

                    //If so, set range to the middle pay range of the current date
                    startCal.setTimeInMillis(payPeriodCalStart.getTimeInMillis());

                    endCal.setTimeInMillis(payPeriodCalEnd.getTimeInMillis());
                    endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - 1);
                    setMaxAndMin();

                } else if (payPeriodCalStart.getTimeInMillis() < newCal.getTimeInMillis()) {
                    //If the pay range occurred before the current date, find
                    //out how many pay periods have occurred since then, and add
                    do {
                        // The monthly case steps in whole months. With a one-month length starting
                        // on the 5th, a date on the 20th falls in the range from the 5th to the
                        // 4th of the following month.
                        payPeriodCalEnd.set(Calendar.MONTH, payPeriodCalEnd.get(Calendar.MONTH) + payLength);
                    } while (payPeriodCalEnd.getTimeInMillis() < newCal.getTimeInMillis());

                    endCal.setTimeInMillis(payPeriodCalEnd.getTimeInMillis());

                    startCal.setTimeInMillis(endCal.getTimeInMillis());
                    // The start is recovered as end minus length months, and the end is then moved
                    // back one day to make it inclusive.
                    startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) - payLength);


                    endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - 1);
                    setMaxAndMin();

                } else {
                    //If the pay range occurred after the current date, find
                    //out how many pay periods have occurred and subtract from start
                    do {
                        payPeriodCalStart.set(Calendar.MONTH, payPeriodCalStart.get(Calendar.MONTH) - payLength);
                    } while (payPeriodCalStart.getTimeInMillis() > newCal.getTimeInMillis());

                    startCal.setTimeInMillis(payPeriodCalStart.getTimeInMillis());

                    endCal.setTimeInMillis(startCal.getTimeInMillis());
                    endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + payLength);


                    endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - 1);
                    setMaxAndMin();

                }
            } else if (payMode == 3) {

                // The semi-monthly mode starts from the 1st of the payStart month and moves back a
                // month at a time until that 1st is not after newCal.
                payPeriodCalStart.set(Calendar.DAY_OF_MONTH, payPeriodCalStart.getMinimum(Calendar.DAY_OF_MONTH));
                while (payPeriodCalStart.getTimeInMillis() > newCal.getTimeInMillis()) {

                    payPeriodCalStart.set(Calendar.MONTH, payPeriodCalStart.get(Calendar.MONTH) - 1);
                }

                payPeriodCalEnd.set(Calendar.YEAR, payPeriodCalStart.get(Calendar.YEAR));
                payPeriodCalEnd.set(Calendar.MONTH, payPeriodCalStart.get(Calendar.MONTH));
                payPeriodCalEnd.set(Calendar.DAY_OF_MONTH, 15);

                // Advances one half-month at a time until the end reaches newCal. For example,
                // with newCal on the 20th, the range 1–15 becomes 16 to the month's last day and
                // the loop stops.
                while (payPeriodCalEnd.getTimeInMillis() < newCal.getTimeInMillis()) {

                    if (payPeriodCalStart.get(Calendar.DAY_OF_MONTH) == 1) {
                        payPeriodCalStart.set(Calendar.DAY_OF_MONTH, 16);
                        payPeriodCalEnd.set(Calendar.DAY_OF_MONTH, payPeriodCalEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
                    } else {
                        payPeriodCalStart.set(Calendar.MONTH, payPeriodCalStart.get(Calendar.MONTH) + 1);
                        payPeriodCalStart.set(Calendar.DAY_OF_MONTH, 1);
                        payPeriodCalEnd.set(Calendar.MONTH, payPeriodCalEnd.get(Calendar.MONTH) + 1);
                        payPeriodCalEnd.set(Calendar.DAY_OF_MONTH, 15);
                    }
                }

                startCal.setTimeInMillis(payPeriodCalStart.getTimeInMillis());
                endCal.setTimeInMillis(payPeriodCalEnd.getTimeInMillis());
                setMaxAndMin();

            }

            log("GGG", "pay create shiftlist");

            // The database stores times in seconds, so the millisecond range is divided by 1000.
            createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);

        } else {

            // Column visibility is still applied, so the empty table shows the job's columns. The
            // list, the date label and the totals are then cleared.
            hideOrShowColumns(jobPrefs);

            Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_pay_period), Toast.LENGTH_LONG).show();
            shiftListView.setOnItemClickListener(this);
            shiftListView.setAdapter(null);

            Button activeDateBut = findViewById(R.id.button_activeDate);
            activeDateBut.setText("");

            clearColumnTotals();
        }
    }

    /**
     * Blanks the totals cells of the optional columns, used whenever no shifts are shown.
     */
    private void clearColumnTotals() {
        TextView paidTot = findViewById(R.id.textView_paidTotal);
        paidTot.setText("");
        TextView hoursTot = findViewById(R.id.textView_hourTotal);
        hoursTot.setText("");
        TextView wagesTot = findViewById(R.id.textView_wagesTotal);
        wagesTot.setText("");
        TextView holTot = findViewById(R.id.textView_holidayTotal);
        holTot.setText("");
        TextView expensesTot = findViewById(R.id.textView_expensesTotal);
        expensesTot.setText("");
        TextView salesTot = findViewById(R.id.textView_salesTotal);
        salesTot.setText("");
        TextView tipsTot = findViewById(R.id.textView_tipsTotal);
        tipsTot.setText("");
        TextView overtimeTot = findViewById(R.id.textView_overtimeTotal);
        overtimeTot.setText("");
        TextView overtimeTwoTot = findViewById(R.id.textView_overtimeTwoTotal);
        overtimeTwoTot.setText("");
        TextView milesTot = findViewById(R.id.textView_mileageTotal);
        milesTot.setText("");
    }

    /* Initialize calendars to max and min times within their set fields*/
    private void setMaxAndMin() {
        // Only the time of day changes. For example, a start on the 5th at 14:30 becomes 00:00:00
        // on the 5th, and an end on the 11th becomes 23:59:59 on the 11th.
        startCal.set(Calendar.HOUR_OF_DAY, startCal.getMinimum(Calendar.HOUR_OF_DAY));
        endCal.set(Calendar.HOUR_OF_DAY, endCal.getMaximum(Calendar.HOUR_OF_DAY));
        startCal.set(Calendar.MINUTE, startCal.getMinimum(Calendar.MINUTE));
        endCal.set(Calendar.MINUTE, endCal.getMaximum(Calendar.MINUTE));
        startCal.set(Calendar.SECOND, startCal.getMinimum(Calendar.SECOND));
        endCal.set(Calendar.SECOND, endCal.getMaximum(Calendar.SECOND));
    }

    /**
     * Shows the seven days of the week that contains newCal, starting on the weekday set by
     * "first_day_pref".
     */
    public void onWeekClick() { //Button to display shifts from the current week
        sendAnalytics("view shifts", "view by week");

        startCal.setTimeInMillis(newCal.getTimeInMillis());
        endCal.setTimeInMillis(newCal.getTimeInMillis());
        // Offset added to the first DAY_OF_WEEK value (Sunday), so 0 means Sunday and 1 means
        // Monday.
        int firstDayMod = jobPrefs.getInt("first_day_pref", 0);
        setMaxAndMin();

        //Set range to the first day of the week
        startCal.set(Calendar.DAY_OF_WEEK, (startCal.getActualMinimum(Calendar.DAY_OF_WEEK) + firstDayMod));

        //If the first day is after the current date, set the range to the previous week.
        if (startCal.getTimeInMillis() > newCal.getTimeInMillis()) {
            // Setting DAY_OF_WEEK moves within the Calendar's own week, which can land after
            // newCal. For example, a week starting on Monday with today being Sunday lands on
            // tomorrow, so a week is taken off to reach the previous Monday.
            startCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) - 7);
            endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - 7);
        }

        // The end is derived from the final start, so it is six days later at the end of the day.
        endCal.setTimeInMillis(startCal.getTimeInMillis());
        endCal.set(Calendar.HOUR_OF_DAY, newCal.getMaximum(Calendar.HOUR_OF_DAY));
        endCal.set(Calendar.MINUTE, newCal.getMaximum(Calendar.MINUTE));

        //Add 6 days to include the rest of the days in the week
        endCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) + 6);

        // The mode is saved so the same view comes back on the next launch.
        currentMode = 2;
        globalPrefs.edit().putInt("shift_view", 2).apply();

        log("GGG", "week create shiftlist");

        //Pass the start and end times in seconds, as that is what the database saves time as
        createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
    }

    /**
     * Shows the calendar month that contains newCal, from the 1st to the last day of that month.
     */
    public void onMonthClick() { //Button to display shifts from the current month
        sendAnalytics("view shifts", "view by month");

        startCal.setTimeInMillis(newCal.getTimeInMillis());
        endCal.setTimeInMillis(newCal.getTimeInMillis());
        setMaxAndMin();

        //Set range to the first day of the month
        startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMinimum(Calendar.DAY_OF_MONTH));

        // The end is copied from the start before its day is changed, so it stays in the same
        // month. getActualMaximum gives 28, 29, 30 or 31 for that month.
        endCal.setTimeInMillis(startCal.getTimeInMillis());
        endCal.set(Calendar.HOUR_OF_DAY, startCal.getMaximum(Calendar.HOUR_OF_DAY));
        endCal.set(Calendar.MINUTE, startCal.getMaximum(Calendar.MINUTE));

        //Set end range to the last day of the month
        endCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));

        currentMode = 3;
        globalPrefs.edit().putInt("shift_view", 3).apply();

        log("GGG", "month create shiftlist");

        //Pass the start and end times in seconds, as that is what the database saves time as
        createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
    }

    /**
     * Shows the calendar year that contains newCal, from January 1 to December 31.
     */
    public void onYearClick() {
        sendAnalytics("view shifts", "view by year"); //Button to display shifts from the current year

        startCal.setTimeInMillis(newCal.getTimeInMillis());
        endCal.setTimeInMillis(newCal.getTimeInMillis());
        setMaxAndMin();

        //Set range to the first day of the year
        startCal.set(Calendar.MONTH, startCal.getMinimum(Calendar.MONTH));
        startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMinimum(Calendar.DAY_OF_MONTH));

        // The last month has 31 days, so the maximum day of month gives December 31.
        endCal.set(Calendar.MONTH, endCal.getMaximum(Calendar.MONTH));
        endCal.set(Calendar.DAY_OF_MONTH, endCal.getMaximum(Calendar.DAY_OF_MONTH));

        currentMode = 4;
        globalPrefs.edit().putInt("shift_view", 4).apply();

        log("GGG", "year create shiftlist");
        //Pass the start and end times in seconds, as that is what the database saves time as
        createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
    }

    /**
     * Moves the range forward by one unit of the current mode and rebuilds the list with a
     * slide-left exit. In the all-shifts mode nothing is rebuilt.
     */
    public void onNextClick(View v) { //Next button, increase viewed range by one
        sendAnalytics("view shifts", "next");

        // Tells getFadeInAnimSet to slide the new list in from the right.
        pagingDirection = 1;
        // A fresh set holding only the slide. createShiftList adds the fade-out and starts it.
        chartAnimationSet = new AnimationSet(false);
        chartAnimationSet.addAnimation(slideLeftAnim());

        log("GGG", "next click");

        switch (currentMode) {
            case 0:
                break;
            case 1:
                int payLength = jobPrefs.getInt("payLength", 0);
                int payMode = jobPrefs.getInt("payMode", 0);
                long payStart = jobPrefs.getLong("payStart", 0);

                // Without a configured pay period the range is left as it is and no list is built.
                if (payLength != 0 && payStart > 0) {

                    //Handles pay lengths counted in days or weeks
                    if (payMode == 0 || payMode == 2) {

                        //If the length is in weeks, convert it to days
                        if (payMode == 0) {
                            payLength *= 7;
                        }

                        // A 2-week period moves both ends by 14 days.
                        startCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) + payLength);
                        endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) + payLength);

                    } else if (payMode == 1) {

                        // In the monthly mode the end is rebuilt from the new start as start plus
                        // length months minus one day.
                        startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) + payLength);

                        endCal.setTimeInMillis(startCal.getTimeInMillis());
                        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + payLength);

                        endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - 1);
                        setMaxAndMin();

                    } else if (payMode == 3) {

                        // Toggles between the halves: 1–15 becomes 16 to the month's end, and
                        // 16–end becomes 1–15 of the next month. Any other start day leaves the
                        // range unchanged.
                        if (startCal.get(Calendar.DAY_OF_MONTH) == 1) {
                            startCal.set(Calendar.DAY_OF_MONTH, 16);
                            endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        } else if (startCal.get(Calendar.DAY_OF_MONTH) == 16) {
                            startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) + 1);
                            startCal.set(Calendar.DAY_OF_MONTH, 1);
                            endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
                            endCal.set(Calendar.DAY_OF_MONTH, 15);
                        }

                    }

                    createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                }
                break;
            case 2:
                // The week moves by seven days at both ends.
                startCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) + 7);
                endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) + 7);

                createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                break;
            case 3:
                // Both ends move one month. The start is then reset to the 1st and the end to the
                // last day of the start's month.
                adjustDate(Calendar.MONTH, 1);

                startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMinimum(Calendar.DAY_OF_MONTH));
                endCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));

                createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                break;
            case 4:

                // Both ends move one year, keeping January 1 to December 31.
                adjustDate(Calendar.YEAR, 1);

                startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMinimum(Calendar.DAY_OF_MONTH));
                endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));

                createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                break;
        }
    }

    /**
     * Mirror of onNextClick: moves the range back one unit with a slide-right exit, and the new
     * list slides in from the left.
     */
    public void onPrevClick(View v) { //Previous button, decrease viewed range by one

        sendAnalytics("view shifts", "previous");

        chartAnimationSet = new AnimationSet(false);
        chartAnimationSet.addAnimation(slideRightAnim());

        pagingDirection = 2;

        log("GGG", "prev click");

        switch (currentMode) {
            case 0:
                break;
            case 1:

                int payLength = jobPrefs.getInt("payLength", 0);
                int payMode = jobPrefs.getInt("payMode", 0);
                long payStart = jobPrefs.getLong("payStart", 0);

                if (payLength != 0 && payStart > 0) {

                    //Handles pay lengths counted in days or weeks
                    if (payMode == 0 || payMode == 2) {

                        //If the length is in weeks, convert it to days
                        if (payMode == 0) {
                            payLength *= 7;
                        }
                        // For example, a 2-week period moves both ends back 14 days.
                        startCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) - payLength);
                        endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - payLength);
                    } else if (payMode == 1) {

                        // The end is rebuilt from the moved start as start plus length months
                        // minus one day.
                        startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) - payLength);

                        endCal.setTimeInMillis(startCal.getTimeInMillis());
                        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + payLength);

                        endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - 1);
                        setMaxAndMin();

                    } else if (payMode == 3) {

                        // 1–15 goes back to 16 through the end of the previous month, and 16–end
                        // goes back to 1–15 of the same month.
                        if (startCal.get(Calendar.DAY_OF_MONTH) == 1) {

                            startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) - 1);
                            startCal.set(Calendar.DAY_OF_MONTH, 16);

                            endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) - 1);
                            endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));

                        } else if (startCal.get(Calendar.DAY_OF_MONTH) == 16) {

                            startCal.set(Calendar.DAY_OF_MONTH, 1);

                            endCal.set(Calendar.DAY_OF_MONTH, 15);
                        }

                    }

                    createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                }

                break;
            case 2:
                startCal.set(Calendar.DAY_OF_YEAR, startCal.get(Calendar.DAY_OF_YEAR) - 7);
                endCal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR) - 7);

                createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                break;
            case 3:
                // Same steps as the forward month case, with the month decreased by one.
                adjustDate(Calendar.MONTH, -1);

                startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMinimum(Calendar.DAY_OF_MONTH));
                endCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));

                createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                break;
            case 4:
                adjustDate(Calendar.YEAR, -1);

                startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMinimum(Calendar.DAY_OF_MONTH));
                endCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));

                createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                break;
        }
    }

    /**
     * Adds num to the given Calendar field on both ends of the range. The lenient Calendar carries
     * overflow into the next larger field.
     */
    public void adjustDate(int mode, int num) {

        startCal.set(mode, startCal.get(mode) + num);

        endCal.set(mode, endCal.get(mode) + num);
    }

    /**
     * The current range start in seconds, the unit of the database queries and of createShiftList.
     */
    private long getRangeStart() {
        return startCal.getTimeInMillis() / 1000;
    }

    private long getRangeEnd() {
        return endCal.getTimeInMillis() / 1000;
    }

    /**
     * Fills the totals row, the stacked overtime lines and the paycheck breakdown from a
     * ShiftTotalHelper built over globalShiftsArray. It must run after createShiftList has stored
     * a non-empty array.
     */
    public void updateTotals() {

        db.open();

        // The database is open while the helper is constructed because it is passed the database
        // along with the range.
        ShiftTotalHelper totalsHelper = new ShiftTotalHelper(globalShiftsArray, jobPrefs, globalPrefs, db, startCal, endCal);

        if (jobPrefs.getBoolean("showPaid", false)) {
            TextView paidTot = findViewById(R.id.textView_paidTotal);

            // The paid total shows a check mark only when every shift in the list is paid.
            if (totalsHelper.allPaid) {
                paidTot.setText(getString(R.string.check_mark));
            } else {
                paidTot.setText("");
            }
        }

        String otOneLabel = "", otTwoLabel = "", otOneHoursLine = "", otOneWagesLine = "", otTwoHoursLine = "", otTwoWagesLine = "";
        float otOnePeriodExtraPay = 0, otTwoPeriodExtra = 0;
        boolean otPayOrWeekMode = SettingsHelper.isOtPayPeriodOrWeekModeEnabled(jobPrefs);

        // In pay-period or week overtime mode, overtime is a period total. It is shown as extra
        // lines above the normal total in the hours and wages cells, with matching label lines in
        // the totals row label.
        if (otPayOrWeekMode) {
            boolean otExtraEnabled = SettingsHelper.isOvertimeExtraEnabled(jobPrefs);

            if (otExtraEnabled) {
                otOneLabel = getString(R.string.overtime_extra) + ":\n";
            } else {
                otOneLabel = getString(R.string.overtime) + ":\n";
            }

            float otOnePeriodTotal = totalsHelper.otOnePeriodHours;
            float otTwoPeriodTotal = totalsHelper.otTwoPeriodHours;

            if (SettingsHelper.isOvertimeTwoEnabled(jobPrefs)) {
                if (otExtraEnabled) {
                    otTwoLabel = getString(R.string.overtime_two_extra) + ":\n";
                } else {
                    otTwoLabel = getString(R.string.overtime_two) + ":\n";
                }
            }

            // Each line ends with a newline so it stacks above the normal total in the same cell.
            otOneHoursLine = MultiUse.formatHourstoString(jobPrefs, otOnePeriodTotal) + "\n";
            otOneWagesLine = totalsHelper.otOneWagesLine + "\n";

            otOnePeriodExtraPay = totalsHelper.otOnePeriodExtraPay;

            if (jobPrefs.getBoolean("overtime_two_enable", false)) {
                otTwoHoursLine = MultiUse.formatHourstoString(jobPrefs, otTwoPeriodTotal) + "\n";
                otTwoWagesLine = totalsHelper.otTwoWagesLine + "\n";

                otTwoPeriodExtra = totalsHelper.otTwoPeriodExtraPay;

            }
        }

        String formattedHoursDisplay = MultiUse.formatHourstoString(jobPrefs, totalsHelper.totalNormalHours);
        TextView hoursTot = findViewById(R.id.textView_hourTotal);
        // The lines line up with the label cell. For example, a label of "Overtime:\nTotal" pairs
        // with hours of "3:00\n40:00".
        hoursTot.setText(otOneHoursLine + otTwoHoursLine + formattedHoursDisplay);

        // The per-shift overtime total cells are filled only when overtime is enabled for the job.
        if (jobPrefs.getBoolean("overtime_enable", false)) {

            String formattedOvertimeHoursDisplay = MultiUse.formatHourstoString(jobPrefs, totalsHelper.otOneShiftHours);
            String formattedOvertimeTwoHoursDisplay = MultiUse.formatHourstoString(jobPrefs, totalsHelper.otTwoShiftHours);

            TextView overtimeTot = findViewById(R.id.textView_overtimeTotal);
            overtimeTot.setText(formattedOvertimeHoursDisplay);
            TextView overtimeTwoTot = findViewById(R.id.textView_overtimeTwoTotal);
            overtimeTwoTot.setText(formattedOvertimeTwoHoursDisplay);
        }

        double totalShiftWages = totalsHelper.totalShiftWages;

        if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {

            TextView diffATotal = findViewById(R.id.textView_differentialOneTotal);
            diffATotal.setText(MultiUse.formatHourstoString(jobPrefs, totalsHelper.differentialA));

            if (jobPrefs.getBoolean("enableShiftDifferentialTwo", false)) {
                TextView diffBTotal = findViewById(R.id.textView_differentialTwoTotal);
                diffBTotal.setText(MultiUse.formatHourstoString(jobPrefs, totalsHelper.differentialB));
            }
        }

        double basePay = 0;

        // Base pay stays 0 unless the wages column is enabled.
        if (jobPrefs.getBoolean("wages", false)) {
            basePay = totalsHelper.basePay;
        }

        boolean showPaycheckBreakdown = false;
        // breakdownLabel and calculationsFormatted grow one line at a time in step, so each label
        // sits beside its amount. Any extra entry also makes showPaycheckBreakdown true.
        String breakdownLabel = getString(R.string.base_pay);

        String calculationsFormatted = MultiUse.formatMoney(basePay, globalPrefs);

        double holidayAddedToPaycheck = totalsHelper.holidayAddedToPaycheck;

        if (SettingsHelper.isHolidayPayAndWagesEnabled(jobPrefs)) {
            showPaycheckBreakdown = true;
            breakdownLabel += "\n" + getString(R.string.holiday_bonus) + ":";
            calculationsFormatted += "\n" + MultiUse.formatMoney(holidayAddedToPaycheck, globalPrefs);
        }

        if (jobPrefs.getBoolean("show_breaks", false)) {
            // The break total is kept in minutes and converted to hours for formatting, e.g. 90
            // minutes becomes 1.5 hours.
            String formattedBreak = MultiUse.formatHourstoString(jobPrefs, totalsHelper.breakTotal / 60.0);
            TextView breakTotalView = findViewById(R.id.textView_breakTotal);
            breakTotalView.setText(formattedBreak);
        }

        double postCommissionSales = totalsHelper.postCommissionSales;

        if (jobPrefs.getBoolean("showSales", false) && jobPrefs.getBoolean("sales_on_paycheck", false)) {
            showPaycheckBreakdown = true;
            breakdownLabel += "\n" + getString(R.string.sales) + ":";
            calculationsFormatted += "\n" + MultiUse.formatMoney(postCommissionSales, globalPrefs);
        }

        // The sales and tips cells are always filled. hideOrShowColumns decides whether they can
        // be seen.
        TextView salesTot = findViewById(R.id.textView_salesTotal);
        salesTot.setText(MultiUse.formatMoney(postCommissionSales, globalPrefs));

        double totalTips = totalsHelper.totalTips;

        if (SettingsHelper.showTipsOnPaycheck(jobPrefs)) {
            showPaycheckBreakdown = true;
            breakdownLabel += "\n" + getString(R.string.tips_colon);
            calculationsFormatted += "\n" + MultiUse.formatMoney(totalTips, globalPrefs);
        }

        TextView tipsTot = findViewById(R.id.textView_tipsTotal);
        tipsTot.setText(MultiUse.formatMoney(totalTips, globalPrefs));

        double totalMiles = totalsHelper.totalMiles;
        float totalMileagePay = totalsHelper.totalMileagePay;

        if (SettingsHelper.showMileageOnPaycheck(jobPrefs)) {
            showPaycheckBreakdown = true;
            breakdownLabel += "\n" + getString(R.string.mileage) + ":";
            calculationsFormatted += "\n" + MultiUse.formatMoney(totalMileagePay, globalPrefs);
        }

        String totalMilesString;
        totalMilesString = MultiUse.formatMileage(totalMiles, jobPrefs, getApplicationContext());

        // The mileage cell gets a second line with the mileage pay only when a nonzero rate is
        // set.
        if (jobPrefs.getFloat("mileageRate", 0) != 0) {
            totalMilesString += "\n" + MultiUse.formatMoney(totalMileagePay, globalPrefs);
        }

        TextView milesTot = findViewById(R.id.textView_mileageTotal);
        milesTot.setText(totalMilesString);

        double deductionAddition = totalsHelper.deductionAddition,

                bonusAddition = totalsHelper.bonusAddition;

        // Bonuses and deductions appear only when a pay period is set.
        if (SettingsHelper.isPayPeriodSet(jobPrefs)) {

            if (SettingsHelper.bonusesEnabled(jobPrefs)) {
                showPaycheckBreakdown = true;
                breakdownLabel += "\n" + getString(R.string.bonuses) + ":";
                calculationsFormatted += "\n" + MultiUse.formatMoney(bonusAddition, globalPrefs);
            }

            if (SettingsHelper.deductionsEnabled(jobPrefs)) {
                showPaycheckBreakdown = true;
                breakdownLabel += "\n" + getString(R.string.deductions) + ":";
                // Deductions are shown negated, so a deduction of 25 is listed as −25.
                calculationsFormatted += "\n" + MultiUse.formatMoney(deductionAddition * (-1.0), globalPrefs);
            }

        }

        double expensesTotal = totalsHelper.expensesTotal;

        if (jobPrefs.getBoolean("showExpenses", false)) {
            TextView expensesTot = findViewById(R.id.textView_expensesTotal);
            expensesTot.setText(MultiUse.formatMoney(expensesTotal, globalPrefs));

            if (jobPrefs.getBoolean("showExpensesOnPaycheck", false)) {
                showPaycheckBreakdown = true;
                breakdownLabel += "\n" + getString(R.string.expenses) + ":";
                calculationsFormatted += "\n" + MultiUse.formatMoney(expensesTotal, globalPrefs);
            }

        }

        // The paycheck block is shown only when at least one entry besides base pay was added. The
        // total comes from the helper.
        if (showPaycheckBreakdown) {
            String totalPaycheckString = MultiUse.formatMoney(totalsHelper.paycheckTotal, globalPrefs);

            //Set visibility of linear layout containing the table total + pay info table
            String paycheckLabel = getString(R.string.paycheck) + ":";

            TextView payLabel = findViewById(R.id.textView_calculation_labels);
            payLabel.setText(breakdownLabel);
            TextView pLabel = findViewById(R.id.textView_paycheck_label);
            pLabel.setText(paycheckLabel);
            TextView payTotal = findViewById(R.id.textView_paycheck_total);
            payTotal.setText(totalPaycheckString);
            TextView payCalculations = findViewById(R.id.textView_paycheck_calculations);
            payCalculations.setText(calculationsFormatted);
            findViewById(R.id.linearLayout_paycheck).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.linearLayout_paycheck).setVisibility(View.GONE);
        }

        //The label for the totals row
        TextView totLabel = findViewById(R.id.textView_total_row);
        // The label stacks the overtime labels above the table total, line for line with the hours
        // and wages cells.
        totLabel.setText(otOneLabel + otTwoLabel + getString(R.string.table_total));

        //Displays the extra holiday pay earned from holidays worked
        TextView holidayTot = findViewById(R.id.textView_holidayTotal);
        holidayTot.setText(MultiUse.formatMoney(holidayAddedToPaycheck, globalPrefs));

        //Displays total wages
        String totalPayFormatted = MultiUse.formatMoney(otOnePeriodExtraPay + totalShiftWages + otTwoPeriodExtra, globalPrefs);

        TextView wagesTot = findViewById(R.id.textView_wagesTotal);
        wagesTot.setText(otOneWagesLine + otTwoWagesLine + totalPayFormatted);

        db.close();
    }

    /**
     * Toggles the breakdown and stores the new state in the job's preferences, so onResume
     * restores it.
     */
    public void onPaycheckClick(View v) {
        if (findViewById(R.id.linearLayout_calculations).getVisibility() == View.VISIBLE) {
            PayCheckCalculationsShow(false);
            jobPrefs.edit().putBoolean("paycheck_details", false).apply();
        } else {
            PayCheckCalculationsShow(true);
            jobPrefs.edit().putBoolean("paycheck_details", true).apply();
        }
    }

    /**
     * Shows or hides the breakdown rows and their divider, and swaps the icon beside the paycheck
     * label.
     */
    public void PayCheckCalculationsShow(Boolean show) {

        TextView pLabel = findViewById(R.id.textView_paycheck_label);

        // The icons come from theme attributes, so each theme supplies its own drawables.
        TypedArray styles = getTheme().obtainStyledAttributes(new int[]{
                R.attr.expandIcon,
                R.attr.collapseIconDrawable});
        int expandId = styles.getResourceId(0, 0);
        int collapseId = styles.getResourceId(1, 0);
        styles.recycle();

        if (show) {
            findViewById(R.id.linearLayout_calculations).setVisibility(View.VISIBLE);
            pLabel.setCompoundDrawablesWithIntrinsicBounds(expandId, 0, 0, 0);
            findViewById(R.id.view_line_calculations).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.linearLayout_calculations).setVisibility(View.GONE);
            pLabel.setCompoundDrawablesWithIntrinsicBounds(collapseId, 0, 0, 0);
            findViewById(R.id.view_line_calculations).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the shifts between start and end (in seconds) in the saved sort order, swaps them into
     * the list with an animation, updates totals and the sort icon, and sets the date button
     * label. This is where every range change ends up.
     */
    public void createShiftList(long start, long end) { //Creates shift list, takes in start and end date ranges in seconds

        // Width and column visibility are set before the rows are loaded, so the table is laid out
        // for the job's columns.
        setListWidth();

        log("GGG", "create shift list");

        final ShiftListAdapter innerAdapter;

        shiftListView.setItemsCanFocus(false);
        shiftListView.setOnItemClickListener(this);

        // For example, sorting by "hours" descending gives "hours DESC", and ascending gives
        // "hours".
        String sortSpec = "";

        if (orderedColumn != null) {

            if (ordering) {
                sortSpec = orderedColumn + " DESC";
            } else {
                sortSpec = orderedColumn;
            }
        }

        hideOrShowColumns(jobPrefs);

        ArrayList<Shift> shiftsArray = ShiftArrayHelper.getShiftsArray(db, start, end, sortSpec, jobPrefs);

        // Only a non-empty result replaces globalShiftsArray, so export and totals go on using the
        // last non-empty list.
        if (shiftsArray.size() > 0) { //Shifts

            globalShiftsArray = shiftsArray;

            innerAdapter = new ShiftListAdapter(this, shiftsArray, globalPrefs, jobPrefs);

            // Until the exit animation ends the old rows stay visible. The new adapter is attached
            // only on onAnimationEnd, then faded and slid in.
            chartAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    //Animation starting
                }

                public void onAnimationRepeat(Animation animation) {
                    //Repeating animation
                }

                public void onAnimationEnd(Animation animation) {
                    // when ending animation we populate our data and activate the animation
                    shiftListView.setAdapter(innerAdapter);
                    shiftListView.startAnimation(getFadeInAnimSet());
                    pagingDirection = 0;
                }
            });

            // add the first fade out animation and start the animation set
            chartAnimationSet.addAnimation(fadeOutAnim());

            // Outside a resume, the exit set (any slide from paging, plus the fade-out) runs first
            // and the listener above attaches the adapter.
            if (!resuming) {

                shiftListView.startAnimation(chartAnimationSet);

            } else { //Disables animation if just orientation change or resuming activity

                // During a resume the adapter is attached at once and only the enter animation
                // plays.
                shiftListView.setAdapter(innerAdapter);
                AnimationSet tempAnimationSet = new AnimationSet(false);
                tempAnimationSet.setFillEnabled(true);
                tempAnimationSet.setFillAfter(true);
                tempAnimationSet.setFillBefore(true);
                tempAnimationSet.addAnimation(getFadeInAnimSet());
                shiftListView.startAnimation(tempAnimationSet);
                pagingDirection = 0;
            }
            // From here on, list changes animate. An empty range leaves this flag untouched.
            resuming = false;

            // reset the animation set to use it with the new data
            chartAnimationSet = null;
            // A new empty set means a list change that does not come from paging, such as a tab or
            // sort change, gets only the fade-out.
            chartAnimationSet = new AnimationSet(false);

            // Update all the totals
            updateTotals();

            // Looked up from the theme so the sort arrows match the active theme.
            TypedArray styles = getTheme().obtainStyledAttributes(new int[]{
                    R.attr.sortIconRev,
                    R.attr.sortIcon});
            int sortId = styles.getResourceId(1, 0);
            int sortRevId = styles.getResourceId(0, 0);
            styles.recycle();

            int sortImg;

            //Use the normal or reversed sorting icon depending on ordering mode
            if (ordering) {
                // Descending uses the sortIcon drawable and ascending uses sortIconRev.
                sortImg = sortId;
            } else {
                sortImg = sortRevId;
            }

            //Clears the drawables in currently sorted row, if there is one
            if (currentHeaderTextView != null) {
                // Only one header carries the icon at a time.
                currentHeaderTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Unknown column names fall back to the date header.
            currentHeaderTextView = getCurrentSortedHeader(orderedColumn);

            //Sets the sort icon, resizes it
            Drawable drawable = getResources().getDrawable(sortImg);
            float iconScale = 0.7f;
            // The icon is drawn at 70% of its natural size, e.g. a 48 px icon becomes 33 px after
            // truncation.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * iconScale), (int) (drawable.getIntrinsicHeight() * iconScale));
            currentHeaderTextView.setCompoundDrawables(null, null, drawable, null);


        } else {
            // An empty range clears the list, hides the paycheck block and blanks the totals, but
            // leaves globalShiftsArray as it was.
            shiftListView.setAdapter(null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.shiftlist_no_records), Toast.LENGTH_SHORT).show();
            findViewById(R.id.linearLayout_paycheck).setVisibility(View.GONE);
            TextView totLabel = findViewById(R.id.textView_total_row);
            totLabel.setText(getString(R.string.table_total));
            clearColumnTotals();
        }
        DateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
        Button activeDateBut = findViewById(R.id.button_activeDate);

        //Sets the date button to the start and end range dates, unless all shifts are shown
        if (currentMode == 0) {
            activeDateBut.setText(getResources().getString(R.string.all_shifts));
        } else {

            // Shows the inclusive range as two formatted dates, e.g. "Mon, Jan 05, 2015 - " then
            // the end date on the next line.
            String labelText = sdf.format(startCal.getTime()) + " - " + "\n" + sdf.format(endCal.getTime());
            activeDateBut.setText(labelText);
        }

    }

    /**
     * Maps a sort column name to its header view. Names with no case, such as the differential
     * columns, get the date header.
     */
    private TextView getCurrentSortedHeader(String orderedColumn) {

        TextView currentSortedHeader = findViewById(R.id.textView_header_date);

        switch (orderedColumn) {

            case "paid":
                currentSortedHeader = findViewById(R.id.textView_paidCol1);
                break;
            case "start_time":
                currentSortedHeader = findViewById(R.id.textView_header_date);
                break;
            case "hours":
                currentSortedHeader = findViewById(R.id.textView_header_hours);
                break;
            case "break":
                currentSortedHeader = findViewById(R.id.textView_breakCol1);
                break;
            case "overtime":
                currentSortedHeader = findViewById(R.id.textView_overtimeCol1);
                break;
            case "overtime_two":
                currentSortedHeader = findViewById(R.id.textView_overtimeTwoCol1);
                break;
            case "holiday_pay":
                currentSortedHeader = findViewById(R.id.textView_holidayCol1);
                break;
            case "expenses":
                currentSortedHeader = findViewById(R.id.textView_expensesCol1);
                break;
            case "sales":
                currentSortedHeader = findViewById(R.id.textView_salesCol1);
                break;
            case "tips":
                currentSortedHeader = findViewById(R.id.textView_tipsCol1);
                break;
            case "mileage":
                currentSortedHeader = findViewById(R.id.textView_mileageCol1);
                break;
            case "notes":
                currentSortedHeader = findViewById(R.id.textView_notesCol);
                break;
        }

        return currentSortedHeader;
    }

    //Decides if a table column should be visible or not based on user settings.
    private void hideOrShowColumns(SharedPreferences jobPrefs) {

        // Each optional column has a header, a totals cell and two divider views, all toggled
        // together by viewVisibility.
        if (!jobPrefs.getBoolean("show_breaks", false)) {
            viewVisibility(R.id.textView_breakCol1, R.id.textView_breakTotal, R.id.view_breakCol1, R.id.view_breakCol2, false);
        } else {
            viewVisibility(R.id.textView_breakCol1, R.id.textView_breakTotal, R.id.view_breakCol1, R.id.view_breakCol2, true);
        }

        if (!jobPrefs.getBoolean("wages", false)) {
            viewVisibility(R.id.textView_wagesCol1, R.id.textView_wagesTotal, R.id.view_wagesCol1, R.id.view_wagesCol2, false);
        } else {
            viewVisibility(R.id.textView_wagesCol1, R.id.textView_wagesTotal, R.id.view_wagesCol1, R.id.view_wagesCol2, true);
        }

        if (!jobPrefs.getBoolean("showSales", false)) {
            viewVisibility(R.id.textView_salesCol1, R.id.textView_salesTotal, R.id.view_salesCol1, R.id.view_salesCol2, false);
        } else {
            viewVisibility(R.id.textView_salesCol1, R.id.textView_salesTotal, R.id.view_salesCol1, R.id.view_salesCol2, true);
        }

        if (!jobPrefs.getBoolean("showTips", false)) {
            viewVisibility(R.id.textView_tipsCol1, R.id.textView_tipsTotal, R.id.view_tipsCol1, R.id.view_tipsCol2, false);
        } else {
            viewVisibility(R.id.textView_tipsCol1, R.id.textView_tipsTotal, R.id.view_tipsCol1, R.id.view_tipsCol2, true);
        }

        // Per-shift overtime columns appear only in overtime_mode 1. The second overtime column
        // also needs the first to be enabled.
        if (jobPrefs.getBoolean("overtime_enable", false) && jobPrefs.getInt("overtime_mode", 0) == 1) {
            viewVisibility(R.id.textView_overtimeCol1, R.id.textView_overtimeTotal, R.id.view_overtimeCol1, R.id.view_overtimeCol2, true);
        } else {
            viewVisibility(R.id.textView_overtimeCol1, R.id.textView_overtimeTotal, R.id.view_overtimeCol1, R.id.view_overtimeCol2, false);
        }

        if (jobPrefs.getBoolean("overtime_two_enable", false) && jobPrefs.getBoolean("overtime_enable", false) && jobPrefs.getInt("overtime_mode", 0) == 1) {
            viewVisibility(R.id.textView_overtimeTwoCol1, R.id.textView_overtimeTwoTotal, R.id.view_overtimeTwoCol1, R.id.view_overtimeTwoCol2, true);
        } else {
            viewVisibility(R.id.textView_overtimeTwoCol1, R.id.textView_overtimeTwoTotal, R.id.view_overtimeTwoCol1, R.id.view_overtimeTwoCol2, false);
        }

        // The second differential column can appear only when the first is enabled.
        if (jobPrefs.getBoolean(getResources().getString(R.string.KEY_enableShiftDifferentialOne), false)) {

            viewVisibility(R.id.textView_differentialOneCol1, R.id.textView_differentialOneTotal, R.id.view_differentialOneCol1, R.id.view_differentialOneCol2, true);


            if (jobPrefs.getBoolean(getResources().getString(R.string.KEY_enableShiftDifferentialTwo), false)) {
                viewVisibility(R.id.textView_differentialTwoCol1, R.id.textView_differentialTwoTotal, R.id.view_differentialTwoCol1, R.id.view_differentialTwoCol2, true);
            } else {
                viewVisibility(R.id.textView_differentialTwoCol1, R.id.textView_differentialTwoTotal, R.id.view_differentialTwoCol1, R.id.view_differentialTwoCol2, false);
            }
        } else {

            viewVisibility(R.id.textView_differentialOneCol1, R.id.textView_differentialOneTotal, R.id.view_differentialOneCol1, R.id.view_differentialOneCol2, false);
            viewVisibility(R.id.textView_differentialTwoCol1, R.id.textView_differentialTwoTotal, R.id.view_differentialTwoCol1, R.id.view_differentialTwoCol2, false);
        }

        // The holiday column needs both wages and holiday pay.
        if (!jobPrefs.getBoolean("wages", false) || !jobPrefs.getBoolean("holiday_pay_enabled", false)) {
            viewVisibility(R.id.textView_holidayCol1, R.id.textView_holidayTotal, R.id.view_holidayCol1, R.id.view_holidayCol2, false);
        } else {
            viewVisibility(R.id.textView_holidayCol1, R.id.textView_holidayTotal, R.id.view_holidayCol1, R.id.view_holidayCol2, true);
        }

        if (!jobPrefs.getBoolean("mileageEnable", false)) {
            viewVisibility(R.id.textView_mileageCol1, R.id.textView_mileageTotal, R.id.view_mileageCol1, R.id.view_mileageCol2, false);
        } else {
            viewVisibility(R.id.textView_mileageCol1, R.id.textView_mileageTotal, R.id.view_mileageCol1, R.id.view_mileageCol2, true);
        }

        if (!jobPrefs.getBoolean("showExpenses", false)) {
            viewVisibility(R.id.textView_expensesCol1, R.id.textView_expensesTotal, R.id.view_expensesCol1, R.id.view_expensesCol2, false);
        } else {
            viewVisibility(R.id.textView_expensesCol1, R.id.textView_expensesTotal, R.id.view_expensesCol1, R.id.view_expensesCol2, true);
        }

        if (!jobPrefs.getBoolean("showPaid", false)) {
            viewVisibility(R.id.textView_paidCol1, R.id.textView_paidTotal, R.id.view_paidCol1, R.id.view_paidCol2, false);
        } else {
            viewVisibility(R.id.textView_paidCol1, R.id.textView_paidTotal, R.id.view_paidCol1, R.id.view_paidCol2, true);
        }
    }

    /**
     * Builds the enter animation: always a fade-in, plus a slide from the side that matches the
     * last paging direction. The slide is added only on Lollipop and later.
     */
    public AnimationSet getFadeInAnimSet() {
        AnimationSet enterAnimationSet = new AnimationSet(false);
        enterAnimationSet.setFillBefore(true);
        enterAnimationSet.setFillEnabled(true);
        enterAnimationSet.addAnimation(fadeInAnim());

        // Next (1) slides in from the right, after the old list left to the left. Previous (2) is
        // the mirror case.
        if (pagingDirection == 1) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enterAnimationSet.addAnimation(slideInFromRightAnim());
            }

        } else if (pagingDirection == 2) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enterAnimationSet.addAnimation(slideInFromLeftAnim());
            }
        }

        return enterAnimationSet;
    }

    /**
     * The exit animations share exitAnimDuration and accelerate. The enter ones share
     * enterAnimDuration and decelerate.
     */
    public Animation fadeOutAnim() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(exitAnimDuration);
        return anim;
    }

    public Animation fadeInAnim() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(enterAnimDuration);
        return anim;
    }

    /**
     * The slides move a fixed 1200 px sideways, not a distance measured from the view.
     */
    public TranslateAnimation slideRightAnim() {
        TranslateAnimation anim = new TranslateAnimation(0.0f, 1200.0f, 0.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(exitAnimDuration);
        return anim;
    }

    public TranslateAnimation slideInFromLeftAnim() {
        TranslateAnimation anim = new TranslateAnimation(-1200.0f,
                0.0f, 0.0f, 0.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(enterAnimDuration);
        return anim;
    }

    public TranslateAnimation slideLeftAnim() {
        TranslateAnimation anim = new TranslateAnimation(0.0f, -1200.0f, 0.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(exitAnimDuration);
        return anim;
    }

    public TranslateAnimation slideInFromRightAnim() {
        TranslateAnimation anim = new TranslateAnimation(1200.0f,
                0.0f, 0.0f, 0.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(enterAnimDuration);
        return anim;
    }

    //Individual view's visibility
    public void viewVisibility(int textCol1, int total, int viewCol1, int viewCol2, Boolean appear) {

        // Hidden columns use GONE, so they take no space in the table.
        int visibility = View.GONE;

        if (appear) {
            visibility = View.VISIBLE;
        }
        findViewById(textCol1).setVisibility(visibility);
        findViewById(total).setVisibility(visibility);
        findViewById(viewCol1).setVisibility(visibility);
        findViewById(viewCol2).setVisibility(visibility);
    }

    /**
     * A plain tap opens the same context menu as a long-press.
     */
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long rowId) {
        clickedView.showContextMenu();
    }

    /**
     * Builds the row menu: update and delete always, plus paid-status items when the paid column
     * is enabled for the job.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row view's id is used as the shift's database id.
        selectedLogId = info.targetView.getId();

        menu.setHeaderTitle(getResources().getText(R.string.dialog_options));
        // The item ids 122 to 127 are matched in onContextItemSelected.
        menu.add(Menu.NONE, 123, Menu.NONE, getResources().getString(R.string.menu_update));
        menu.add(Menu.NONE, 122, Menu.NONE, getResources().getString(R.string.menu_delete));

        // One of "mark paid" or "mark unpaid" is offered, depending on this shift's own paid flag.
        if (jobPrefs.getBoolean("showPaid", false)) {
            db.open();
            Cursor shiftCursor = db.getShift(selectedLogId);
            shiftCursor.moveToFirst();

            int isPaid = shiftCursor.getInt(shiftCursor.getColumnIndex("paid"));
            shiftCursor.close();

            if (isPaid == 1) {
                menu.add(Menu.NONE, 125, Menu.NONE, getResources().getText(R.string.menu_mark_unpaid));
            } else {
                menu.add(Menu.NONE, 124, Menu.NONE, getResources().getText(R.string.menu_mark_paid));
            }

            //Check if all shifts are paid or unpaid
            double numOfPaid = db.getSumOfRange("paid", getRangeStart(), getRangeEnd());
            // With paid stored as 0 or 1, the sum over the range equals the row count only when
            // every shift is paid, and is 0 when none is. For example, 3 of 5 paid gives 3, so
            // both bulk items are offered.
            Cursor paidColumn = db.getColumnInShiftRange(getRangeStart(), getRangeEnd(), "paid");

            //If they are, only display either 'mark all paid' or 'mark all unpaid'
            if (numOfPaid == paidColumn.getCount()) {
                menu.add(Menu.NONE, 127, Menu.NONE, getResources().getText(R.string.menu_mark_all_unpaid));

            } else if (numOfPaid == 0) {
                menu.add(Menu.NONE, 126, Menu.NONE, getResources().getText(R.string.menu_mark_all_paid));

            } else {
                menu.add(Menu.NONE, 126, Menu.NONE, getResources().getText(R.string.menu_mark_all_paid));
                menu.add(Menu.NONE, 127, Menu.NONE, getResources().getText(R.string.menu_mark_all_unpaid));
            }
            paidColumn.close();
            db.close();
        }
    }

    /**
     * Handles the row menu. Paid changes and deletions update the database and rebuild the current
     * range. Bulk changes and deletions ask for confirmation first. Update opens NewShift. Unknown
     * ids return false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        log("GGG", "context item selected");

        if (item.getItemId() == 124) { //mark paid

            sendAnalytics("shift management", "mark paid");

            db.open();
            db.setShiftPaid(selectedLogId, 1);
            db.close();

            // The list is rebuilt so the row, the paid total and the menu state show the new flag.
            createShiftList(getRangeStart(), getRangeEnd());

        } else if (item.getItemId() == 125) { //mark unpaid

            sendAnalytics("shift management", "mark unpaid");

            db.open();
            db.setShiftPaid(selectedLogId, 0);
            db.close();

            createShiftList(getRangeStart(), getRangeEnd());

        } else if (item.getItemId() == 126) { //mark all paid

            sendAnalytics("shift management", "mark all paid");

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShiftList.this);

            //setting dialog title
            alertDialog.setTitle(getResources().getText(R.string.menu_mark_all_paid) + "?");

            // The bulk change covers every shift in the range on screen, not only the visible
            // rows.
            alertDialog.setPositiveButton(getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    db.open();
                    db.setShiftPaidForRange(getRangeStart(), getRangeEnd(), 1);
                    db.close();

                    createShiftList(getRangeStart(), getRangeEnd());
                }
            });

            alertDialog.setNegativeButton(getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();

        } else if (item.getItemId() == 127) { //mark all unpaid

            sendAnalytics("shift management", "mark all unpaid");

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShiftList.this);

            //setting dialog title
            alertDialog.setTitle(getResources().getText(R.string.menu_mark_all_unpaid) + "?");

            alertDialog.setPositiveButton(getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    db.open();
                    db.setShiftPaidForRange(getRangeStart(), getRangeEnd(), 0);
                    db.close();

                    createShiftList(getRangeStart(), getRangeEnd());
                }
            });

            alertDialog.setNegativeButton(getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();

        } else if (item.getItemId() == 123) { //update

            sendAnalytics("shift management", "update log");

            // NewShift receives the shift id under "update".
            Intent intent = new Intent(this, NewShift.class);
            intent.putExtra("update", selectedLogId);
            startActivity(intent);
        } else if (item.getItemId() == 122) { //delete
            sendAnalytics("shift management", "delete log");

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShiftList.this);

            //setting dialog title
            alertDialog.setTitle(getResources().getText(R.string.dialog_delete_title));

            //Setting delete message
            alertDialog.setMessage(getResources().getText(R.string.dialog_delete));

            alertDialog.setPositiveButton(getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    db.open();
                    db.deleteLog(selectedLogId);
                    db.close();
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.toast_deleted), Toast.LENGTH_SHORT).show();
                    createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
                }
            });

            alertDialog.setNegativeButton(getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // showing Alert Message
            alertDialog.show();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Each column header click sorts by its database column through sortColumn.
     */
    public void onDateHeaderClick(View v) {

        sortColumn("start_time", "sort by date");

    }

    public void onHoursHeaderClick(View v) {

        sortColumn("hours", "sort by hours");
    }

    public void onBreakHeaderClick(View v) {

        sortColumn("break", "sort by break");

    }

    public void onOvertimeHeaderClick(View v) {

        sortColumn("overtime", "sort by overtime");

    }

    public void onOvertimeTwoHeaderClick(View v) {

        sortColumn("overtime_two", "sort by overtime 2");

    }

    /**
     * The differential headers do nothing when clicked, so those columns cannot be chosen for
     * sorting.
     */
    public void onDifferentialOneHeaderClick(View view) {

    }

    public void onDifferentialTwoHeaderClick(View view) {

    }

    public void onHolidayHeaderClick(View v) {

        sortColumn("holiday_pay", "sort by holiday");
    }

    public void onSalesHeaderClick(View v) {

        sortColumn("sales", "sort by sales");

    }

    public void onTipsHeaderClick(View v) {

        sortColumn("tips", "sort by tips");
    }

    public void onMileageHeaderClick(View v) {

        sortColumn("mileage", "sort by mileage");
    }

    public void onNotesHeaderClick(View v) {

        sortColumn("notes", "sort by notes");
    }

    public void onExpensesHeaderClick(View v) {

        sortColumn("expenses", "sort by expenses");
    }

    public void onPaidHeaderClick(View v) {

        sortColumn("paid", "sort by paid");

    }

    /**
     * Sorts by a column and rebuilds the list for the current range. The choice is saved to
     * globalPrefs and restored in onCreate.
     */
    private void sortColumn(String column, String analyticsTag) {

        sendAnalytics("sorting", analyticsTag);

        // The direction flips on every header tap, including a tap that switches to another
        // column. For example, date ascending followed by a tap on hours gives hours descending.
        ordering = !ordering; //Swap boolean
        orderedColumn = column;

        // Both values are saved as separate apply() calls on globalPrefs.
        globalPrefs.edit().putString("column_to_sort", column).apply();
        globalPrefs.edit().putBoolean("column_order", ordering).apply();

        log("GGG", "sort create shiftlist");

        createShiftList(startCal.getTimeInMillis() / 1000, endCal.getTimeInMillis() / 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shift_list, menu);
        return true;
    }

    /**
     * Handles the action bar. Home returns to MainActivity, settings opens JobSettings for the
     * selected job, new shift opens NewShift, and export writes the current range to a CSV file.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home: { //Home

                sendAnalytics("actionbar", "home");

                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity instance and closes the activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            }
            case R.id.action_settings: { //Settings

                sendAnalytics("actionbar", "settings");

                Intent intentSettings = new Intent(this, JobSettings.class);

                // currentJob is null until a job is picked from the spinner. JobSettings then gets
                // no "job" extra.
                if (currentJob != null) {
                    intentSettings.putExtra("job", currentJob);
                }

                intentSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentSettings);

                break;
            }

            case R.id.action_new_shift: { //New Shift

                sendAnalytics("actionbar", "new shift from shiftlist");

                Intent intentNewShift = new Intent(this, NewShift.class);
                intentNewShift.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentNewShift);

                break;
            }
            case R.id.action_export: { //Export CSV
                sendAnalytics("actionbar", "export");

                // Export needs the paid version and a non-empty last loaded list. Otherwise it
                // shows the unlock dialog or a toast.
                if (isPro) {

                    if (globalShiftsArray != null && globalShiftsArray.size() > 0) {
                        //Export current array to CSV file
                        final FileHelper fHelp = new FileHelper(this);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShiftList.this);

                        //setting dialog title
                        alertDialog.setTitle(getResources().getText(R.string.shiftlist_export_title));

                        //Setting message
                        alertDialog.setMessage(getResources().getText(R.string.shiftlist_export_msg));

                        alertDialog.setPositiveButton(getResources().getText(R.string.continue_msg), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The export gets the same sort clause as the list, e.g. "tips
                                // DESC".
                                String upDown = "";

                                if (ordering) {
                                    upDown = " DESC";
                                }

                                // FileHelper is given the current view mode along with the range
                                // in seconds.
                                fHelp.setPassedMode(currentMode);
                                fHelp.exportCSV(getRangeStart(),
                                        getRangeEnd(), orderedColumn + upDown);
                            }
                        });
                        alertDialog.setNeutralButton(getResources().getText(R.string.action_settings),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(getApplicationContext(), SettingsSpreadsheet.class);
                                        // The spreadsheet settings are opened for the selected
                                        // job's preferences file.
                                        intent.putExtra("passedPrefs", jobPreferencesFile);
                                        startActivity(intent);
                                    }
                                });

                        alertDialog.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alertDialog.show();

                    } else {

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.shiftlist_no_records), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    fullVersionDialog();
                }
                break;
            }
            default: {
                // Unknown items go to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Offers to open the store page of the paid package, or to cancel.
     */
    public void fullVersionDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getResources().getText(R.string.unlock_title));

        alertDialogBuilder.setMessage(getResources().getText(R.string.unlock_msg));

        //If OK, go to the play store.
        alertDialogBuilder.setPositiveButton(getResources().getText(R.string.unlock_go_to_store), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                sendAnalytics("view shifts", "go to store");

                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lorlelix.andrew.worklogkey"));
                startActivity(goToMarket);

            }
        });

        alertDialogBuilder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens a date picker that moves newCal and rebuilds the current mode around the chosen date.
     */
    public void onDateSelectClick(View v) {
        sendAnalytics("view shifts", "date select");

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "start datePicker");
    }

    /**
     * Date picker dialog. It is static and reaches the activity through getActivity, so it reads
     * and writes the static newCal and currentMode directly.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar cal = Calendar.getInstance();
            // The picker starts at the current reference date.
            cal.setTimeInMillis(newCal.getTimeInMillis());

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Only year, month and day change. The mode handlers set the times of day themselves.
            newCal.set(year, month, day);

            // Rebuilds the range in the current mode around the new date, by the same dispatch as
            // switchToCurrentTab.
            switch (currentMode) {
                case 0:
                    ((ShiftList) getActivity()).onAllClick();
                    break;
                case 1:
                    ((ShiftList) getActivity()).onPayClick();
                    break;
                case 2:
                    ((ShiftList) getActivity()).onWeekClick();
                    break;
                case 3:
                    ((ShiftList) getActivity()).onMonthClick();
                    break;
                case 4:
                    ((ShiftList) getActivity()).onYearClick();
                    break;
            }

        }
    }

    /**
     * Sends an event under the "Shift List" category when analytics is enabled and the tracker has
     * been set up in onResume. Send failures are printed and ignored.
     */
    public void sendAnalytics(String action, String label) {

        if (SettingsHelper.analyticsEnabled(globalPrefs)) {

            if (mTracker != null) {
                try {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Shift List")
                            .setAction(action)
                            .setLabel(label)
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The body is empty, so every log call in this class does nothing.
     */
    private void log(String tag, String s) {
    }

}
