/*
 * Runs the home screen as a punch clock. It keeps a shift's start time, breaks and notes in shared
 * preferences, then hands them to NewShift at punch out. onCreate applies the theme, loads the
 * static preferences that the nested dialog fragments also read, and runs the version-upgrade
 * dialogs. It then checks the backup reminder for paid users or loads a banner ad for free users.
 * onResume re-checks paid status, starts analytics and rebuilds the punch and break controls from
 * the stored keys punchStart, tempBreakStart, tempBreakTotal and homeNotes. Times are stored as
 * seconds since the epoch and multiplied by 1000 when they become a Calendar again.
 */
package lorlelix.andrew.worklog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    /**
     * Created at construction with the activity as context; each use opens it, makes one call and
     * closes it again, as in firstRun and onResume.
     */
    DBAdapter db = new DBAdapter(this);
    /**
     * Static so the static nested TimePickerFragment and ReminderDialogFragment can read and write
     * it; it is only assigned in onCreate, so those fragments depend on this activity having been
     * created first.
     */
    static SharedPreferences globalPrefs;
    /**
     * Stay 0 and empty if the package lookup in firstRun fails, and then firstRun shows nothing,
     * because no stored version is below 0.
     */
    static int currentVersion = 0;
    static String currentVersionName = "";

    /**
     * Refreshed in onCreate and on every onResume; it decides between ads and the backup reminder,
     * the title text, and which store page the rate and upgrade items open.
     */
    private boolean isPro;

    AdView adView;
    private Tracker analyticsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        ThemeSwitcher tSwitch = new ThemeSwitcher(this);
        setTheme(tSwitch.themeSwitch());
        tSwitch.mainContext = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Assigned before firstRun and the paid check, since both read it.
        globalPrefs = getSharedPreferences("lorlelix.andrew.worklog", MODE_PRIVATE);

        firstRun(); //checks for first run and presents instructions
        adView = this.findViewById(R.id.adView_main); //init the ad view

        isPro = PaidCheck.paidCheck(this);
        if (isPro == true) {
            //checks for backup setup first
            checkBackup();
        } else {
            // Only free users build an ad request; paid users skip loading, and onResume hides the
            // view for them.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("9B952FE1E3A02F96CED838CC8A58D125")
                    .addTestDevice("FBE5741616EFB0E99B18AC618C8F579A")
                    .build();
            // A failure to load the ad is printed and ignored so startup continues.
            try {
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppRatingManager.trackAppLaunch(getApplicationContext());
    }


    private void firstRun() {
        // FIRST RUN messages and updates
        try {
            // Version code and name of the installed package; on NameNotFoundException both keep
            // their previous values.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }

        // A missing prev_version reads as 0, which marks a fresh install. Example: stored 20 and
        // current 40 gives 20 < 40, so the block runs once, then stores 40 and is skipped on later
        // launches until the next update.
        int oldVersion = globalPrefs.getInt("prev_version", 0);
        if (oldVersion < currentVersion) {
            // Only upgrades from version 35 or lower, not fresh installs, fill in showSales and
            // showTips; keys already saved, whether true or false, are left as they are.
            if (oldVersion <= 35 && oldVersion != 0) {
                //for people updating to prevent on by default if they've saved for off
                if (!globalPrefs.contains("showSales")) {
                    globalPrefs.edit().putBoolean("showSales", true).apply();
                }
                if (!globalPrefs.contains("showTips")) {
                    globalPrefs.edit().putBoolean("showTips", true).apply();
                }
            }

            if (oldVersion == 0) {
                //settings for first run
                globalPrefs.edit().putBoolean("showNewShiftAds", true).apply();
                globalPrefs.edit().putInt("date_format", 5).apply();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Stored versions of 6 and up get the update notes, except 43, which gets no dialog; 0
            // through 5, including fresh installs, take the branch below.
            if (oldVersion >= 6) {
                if (oldVersion != 43) {
                    showUpdateDialog();
                }
            } else {
                db.open();
                // The intro is shown when hasShifts returns false; otherwise only the update
                // notes appear.
                if (!db.hasShifts()) { //shows intro message for new users
                    builder.setTitle(R.string.app_name);
                    builder
                            .setMessage(R.string.intro_msg)
                            .setCancelable(false)
                            .setNegativeButton(R.string.continue_msg, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                } else {
                    showUpdateDialog(); //if not showing intro message then just show update
                }
            }

            // prev_version is written once the dialog has been queued, so each version's dialog
            // appears only on the first launch after installing it.
            db.close();
            globalPrefs.edit().putInt("prev_version", currentVersion).apply();
        }
    }


    private void showUpdateDialog() {
        // get the builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // if the displayed notes are empty, exit
        String msg = getResources().getText(R.string.update_notes).toString();
        // An empty update_notes string shows no dialog at all.
        if (msg.length() > 0) {
            // msg not empty, build it
            String updateName = getResources().getText(R.string.app_name) + " v" + currentVersionName;
            builder.setTitle(updateName);
            builder
                    .setMessage(R.string.update_notes)
                    .setNegativeButton(R.string.continue_msg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }


    /**
     * Checks for backup reminder and if it is the time for a backup
     */
    public void checkBackup() {
        //if the preferences aren't filled, return immediately
        if (globalPrefs.getInt("reminder_interval", 0) == 0 || globalPrefs.getLong("reminder_date", 0) == 0) {
            return;
        }

        Calendar currentDate = Calendar.getInstance();
        Calendar reminderDate = Calendar.getInstance();
        // reminder_date is stored in seconds, hence the multiplication by 1000.
        reminderDate.setTimeInMillis(globalPrefs.getLong("reminder_date", 0) * 1000);
        // The dialog appears once the stored time has passed; it is only checked from onCreate for
        // paid users, so it is not shown again on each resume.
        if (currentDate.getTimeInMillis() > reminderDate.getTimeInMillis()) {
            //reminder time
            DialogFragment newFragment = new ReminderDialogFragment();
            newFragment.show(getSupportFragmentManager(), "reminder");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with reportActivityStart in onResume; both are gated on the same analytics
        // setting.
        if (SettingsHelper.analyticsEnabled(globalPrefs)) {
            try {
                GoogleAnalytics.getInstance(this).reportActivityStop(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        // The field is set to null after destroy so a later null check skips the ad.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so a change in paid status made while the app was in the
        // background takes effect on return.
        isPro = PaidCheck.paidCheck(this);
        if (isPro) {
            setTitle(getResources().getString(R.string.app_title_full));
            adView.setVisibility(View.GONE);
        } else {
            //not pro and came back from app
            //clear activejob
            globalPrefs.edit().remove("activeJob").apply();
            db.open();
            db.setJobTableDefault(); //set the job tables to show default of single job
            db.close();

            setTitle(getResources().getString(R.string.app_title_free));
            if (adView != null) {
                adView.resume();
            }
        }

        if (SettingsHelper.analyticsEnabled(globalPrefs)) {
            //Google Analytics Tracker
            try {
                GoogleAnalytics.getInstance(this).reportActivityStart(this);
                // The tracker is only assigned here; until this runs with analytics on,
                // sendAnalytics sends nothing because the tracker is null. Errors are swallowed so
                // analytics does not stop the resume.
                analyticsTracker = ((MyApplication) getApplication()).getTracker();
                analyticsTracker.setScreenName("HomePage");
                analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {

            }
        } //done Google Analytics tracker
        // Runs last, after the paid state is settled, to rebuild the punch controls from
        // preferences.
        updatePunchInLayouts();
    }


    /**
     * Opens NewShift with no extras, unlike punch out, which passes the recorded times.
     */
    public void onNewShiftClick(View v) {
        sendAnalytics("shift management", "new shift");
        Intent intent = new Intent(this, NewShift.class);
        startActivity(intent);
    }


    public void onPunchInClick(View v) {
        sendAnalytics("shift management", "punch in");
        Calendar punchNow = Calendar.getInstance();
        // The start time is stored in seconds; the same key drives the time picker, punch out and
        // the visible punch layout.
        globalPrefs.edit().putLong("punchStart", punchNow.getTimeInMillis() / 1000).apply();
        updateWidget();
        setPunchText(punchNow);
        updatePunchInLayouts();
    }


    public void onPunchOutClick(View v) {
        sendAnalytics("shift management", "punch out");
        // A missing punchStart reads as 0, so without a punch in no shift is opened and only the
        // widgets are refreshed.
        if (globalPrefs.getLong("punchStart", 0) != 0) {
            //anything below this point will only execute if there actually a punch in time

            if (globalPrefs.contains("tempBreakStart")) {
                //if a break is active, end it to add it to the total break time
                onBreakActivate(null);
            }

            // Any open break has already been closed above, so its minutes are in tempBreakTotal
            // before that total is copied into the intent.
            Intent intent = new Intent(this, NewShift.class);
            // Start and end go in as seconds and the break total as minutes, e.g. in at 1000000 s,
            // out at 1030000 s with a total of 30.
            intent.putExtra("passIn", globalPrefs.getLong("punchStart", 0));
            intent.putExtra("passOut", Calendar.getInstance().getTimeInMillis() / 1000);
            intent.putExtra("passTotalBreak", globalPrefs.getInt("tempBreakTotal", 0));
            if (globalPrefs.contains("homeNotes")) {
                intent.putExtra("passNotes", globalPrefs.getString("homeNotes", ""));
            }
            //remove after used here
            globalPrefs.edit().remove("punchStart").apply();
            globalPrefs.edit().remove("homeNotes").apply();
            clearBreaks();
            updateBreakLayouts();
            startActivity(intent);
        }
        updateWidget();
    }


    private void updateWidget() {
        //update mini widget first
        Intent intentWidgetMini = new Intent(this, WorkWidgetProviderMini.class);
        // Each provider gets an explicit update broadcast listing the ids of all its placed
        // widgets, so every instance is asked to redraw after the punch state changes.
        intentWidgetMini.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] idsMini = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WorkWidgetProviderMini.class));
        intentWidgetMini.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsMini);
        sendBroadcast(intentWidgetMini);

        //next the standard widget
        Intent intentWidget = new Intent(this, WorkWidgetProvider.class);
        intentWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WorkWidgetProvider.class));
        intentWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intentWidget);
    }


    public void setPunchText(Calendar tempCal) {
        final LinearLayout punchInLayout = findViewById(R.id.layout_punchIn);
        punchInLayout.setVisibility(View.VISIBLE);
        String dateText = MultiUse.formatDate(globalPrefs, tempCal.getTime());
        String timeText = MultiUse.formatTime(globalPrefs, tempCal);
        TextView punchStart = findViewById(R.id.textView_punchIn);
        // Time goes on the first line and date on the second, both formatted with the user's
        // preference settings.
        punchStart.setText(timeText + "\n" + dateText);
    }


    /**
     * Edits the punch-in time of day. It reads and writes the static globalPrefs and casts its
     * host to MainActivity, so it depends on being shown from this activity after onCreate has
     * run.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        //calling the dialog
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the punch in time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // Opens at the stored punch time; with no punchStart the value 0 gives the epoch in
            // the local time zone.
            c.setTimeInMillis(globalPrefs.getLong("punchStart", 0) * 1000);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            //Create and return a new instance of TimePickerDialog
            Boolean twentyFourHour = false;
            if (globalPrefs.getBoolean("twenty_four_hour", false)) {
                twentyFourHour = true;
            }

            TimePickerDialog tPicker = new TimePickerDialog(getActivity(), this, hour, minute, twentyFourHour);
            tPicker.setTitle(getResources().getString(R.string.shift_start));
            return tPicker;
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            final Calendar c = Calendar.getInstance();
            // Keeps the punch date and seconds and replaces only hour and minute, so the date does
            // not change; e.g. a punch at 23:50 changed to 00:10 stays on the same date, 23 hours
            // 40 minutes earlier.
            c.setTimeInMillis(globalPrefs.getLong("punchStart", 0) * 1000);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);

            globalPrefs.edit().putLong("punchStart", c.getTimeInMillis() / 1000).apply(); //apply the new time
            ((MainActivity) getActivity()).setPunchText(c);
        }
    }


    public void onEditPunchClick(View view) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }


    /**
     * Discards the current punch without saving a shift: breaks, start time and notes are removed
     * and the idle layout is restored.
     */
    public void onCancelPunchClick(View v) {
        clearBreaks();
        updateBreakLayouts();
        final LinearLayout punchInLayout = findViewById(R.id.layout_punchIn);
        punchInLayout.setVisibility(View.GONE);
        globalPrefs.edit().remove("punchStart").apply();
        globalPrefs.edit().remove("homeNotes").apply();
        updateWidget();
        updatePunchInLayouts();
    }


    public void onViewShiftsClick(View v) {
        sendAnalytics("view shifts", "view shifts");
        Intent intent = new Intent(this, ShiftList.class);
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                sendAnalytics("settings", "go to settings from actionbar");
                final Intent intent = new Intent(this, SettingsSelection.class);
                // CLEAR_TOP brings back an existing settings activity in the task, closing those
                // above it, instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.action_about:
                sendAnalytics("information", "about");
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getResources().getText(R.string.app_name) + " v" + currentVersionName);
                alertDialogBuilder
                        .setMessage(getResources().getText(R.string.about))
                        .setNegativeButton(getResources().getText(R.string.continue_msg), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // Make the textview clickable. Must be called after show()
                ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                return true;
            case R.id.action_rate:
                AppRatingManager.dontShowAgain(getApplicationContext());
                sendAnalytics("app", "rate");
                Uri uri;
                // Paid users are sent to the key package's store page, free users to this app's
                // own page.
                if (isPro) {
                    uri = Uri.parse("market://details?id=lorlelix.andrew.worklogkey");
                } else {
                    uri = Uri.parse("market://details?id=" + getPackageName());
                }
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_upgrade:
                sendAnalytics("app", "upgrade");
                final AlertDialog.Builder alertDialogBuilderUpgrade = new AlertDialog.Builder(this);
                alertDialogBuilderUpgrade.setTitle(getResources().getText(R.string.upgrade_title));
                // Paid users only get a confirmation with a continue button; free users get a
                // button that opens the key package's store page.
                if (isPro) {
                    alertDialogBuilderUpgrade
                            .setMessage(getResources().getText(R.string.upgrade_unlocked_msg))
                            .setNegativeButton(getResources().getText(R.string.continue_msg), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                } else {
                    alertDialogBuilderUpgrade
                            .setMessage(getResources().getText(R.string.upgrade_msg))
                            .setPositiveButton(getResources().getText(R.string.unlock_go_to_store), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sendAnalytics("app", "got to store");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lorlelix.andrew.worklogkey"));
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(MainActivity.this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                }

                final AlertDialog alertDialogUpgrade = alertDialogBuilderUpgrade.create();
                alertDialogUpgrade.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Toggles a break: when one is running it folds the elapsed minutes into tempBreakTotal and
     * clears the start, otherwise it records a new start in seconds. onPunchOutClick also calls it
     * with null to close an open break.
     */
    public void onBreakActivate(View view) {
        if (globalPrefs.contains("tempBreakStart")) {
            //pause break
            int totalBreakTimeInMin = globalPrefs.getInt("tempBreakTotal", 0);
            Calendar breakEnd = Calendar.getInstance();
            // Whole minutes only, since integer division truncates; e.g. a start of 1000 s and now
            // 1150 s gives 150 / 60 = 2, and the 30 leftover seconds are dropped.
            long newBreakInMin = ((breakEnd.getTimeInMillis() / 1000) - globalPrefs.getLong("tempBreakStart", 0)) / 60;
            totalBreakTimeInMin += newBreakInMin; //add up break
            globalPrefs.edit().putInt("tempBreakTotal", totalBreakTimeInMin).apply(); //apply new total break

            globalPrefs.edit().remove("tempBreakStart").apply(); //remove the tempStart
            updateBreakLayouts();

        } else {
            //start break
            Calendar breakStart = Calendar.getInstance(); //get new date
            globalPrefs.edit().putLong("tempBreakStart", breakStart.getTimeInMillis() / 1000).apply(); //set the new start break time
            updateBreakLayouts();
        }

    }


    /**
     * Drops only the running break; minutes already in tempBreakTotal are kept.
     */
    public void onBreakCancel(View view) {
        globalPrefs.edit().remove("tempBreakStart").apply();
        updateBreakLayouts();
    }


    public void onBreakEdit(View view) {
        showBreakEditDialog();
    }


    /**
     * Lets the user overwrite the break total, in minutes, directly.
     */
    private void showBreakEditDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSelectAllOnFocus(true);
        if (globalPrefs.contains("tempBreakTotal")) {
            // The field is pre-filled with the stored minutes, which OK reads back.
            input.setText(String.valueOf(globalPrefs.getInt("tempBreakTotal", 0)));
        }
        alert.setMessage(R.string.custom_break_title);
        alert.setView(input);

        alert.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Characters other than digits and dots are stripped. Empty or "0" stores 0, and
                // "45" stores 45 minutes. A value with a dot such as "1.5" fails parseInt and
                // leaves the stored total unchanged.
                String enteredBreak = input.getText().toString().replaceAll("[^0-9.]", "");
                if (!enteredBreak.equals("") && !enteredBreak.equals("0")) {
                    try {
                        globalPrefs.edit().putInt("tempBreakTotal", Integer.parseInt(enteredBreak)).apply();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    globalPrefs.edit().putInt("tempBreakTotal", 0).apply();
                }
                updateBreakLayouts();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        // Asks for the soft keyboard to open with the dialog; this has to be set before show.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }


    /**
     * Removing both keys blanks the break start and total text the next time updateBreakLayouts
     * runs.
     */
    public void clearBreaks() {
        globalPrefs.edit().remove("tempBreakStart").apply();
        globalPrefs.edit().remove("tempBreakTotal").apply();
    }


    /**
     * Switches the home controls between the punched-in set (start text, punch out, break and
     * notes) and the idle set (punch in only), based solely on whether punchStart exists.
     */
    private void updatePunchInLayouts() {
        if (globalPrefs.contains("punchStart")) {
            Calendar punchTime = Calendar.getInstance();
            punchTime.setTimeInMillis(globalPrefs.getLong("punchStart", 0) * 1000);
            setPunchText(punchTime);

            Button punchInButton = findViewById(R.id.button_punchIn);
            punchInButton.setVisibility(View.GONE);

            Button punchOutButton = findViewById(R.id.button_punchOut);
            punchOutButton.setVisibility(View.VISIBLE);

            LinearLayout breakButtons = findViewById(R.id.layout_break);
            breakButtons.setVisibility(View.VISIBLE);

            LinearLayout breakTotal = findViewById(R.id.layout_break_total);
            breakTotal.setVisibility(View.VISIBLE);

            LinearLayout notesLayout = findViewById(R.id.layout_notes);
            notesLayout.setVisibility(View.VISIBLE);
            final EditText notesEditText = findViewById(R.id.textView_homeNotes);
            // Notes are restored from homeNotes, and the watcher added next saves each later edit
            // back.
            notesEditText.setText(globalPrefs.getString("homeNotes", ""));
            notesEditText.addTextChangedListener(new GenericTextWatcher(notesEditText));

            updateBreakLayouts();
        } else {
            final LinearLayout punchInLayout = findViewById(R.id.layout_punchIn);
            punchInLayout.setVisibility(View.GONE);

            Button punchInButton = findViewById(R.id.button_punchIn);
            punchInButton.setVisibility(View.VISIBLE);

            Button punchOutButton = findViewById(R.id.button_punchOut);
            punchOutButton.setVisibility(View.GONE);

            LinearLayout breakButtons = findViewById(R.id.layout_break);
            breakButtons.setVisibility(View.GONE);

            LinearLayout breakTotal = findViewById(R.id.layout_break_total);
            breakTotal.setVisibility(View.GONE);

            LinearLayout notesLayout = findViewById(R.id.layout_notes);
            notesLayout.setVisibility(View.GONE);
        }
    }


    private void updateBreakLayouts() {
        TextView breakTotalTextView = findViewById(R.id.textView_breakTotal);
        String totalBreakTimeText = "";
        if (globalPrefs.contains("tempBreakTotal")) {
            // Minutes are divided by 60 to give hours for formatting, e.g. 90 minutes becomes 1.5.
            totalBreakTimeText = MultiUse.formatIntoHoursAndMinutes(globalPrefs.getInt("tempBreakTotal", 0) / 60f);
        }
        breakTotalTextView.setText(totalBreakTimeText);

        if (globalPrefs.contains("tempBreakStart")) {
            TextView breakStartTextView = findViewById(R.id.textView_breakStart);
            breakStartTextView.setText(MultiUse.formatTimeFromLong(globalPrefs, globalPrefs.getLong("tempBreakStart", 0)));
            ImageButton breakActivate = findViewById(R.id.imageButton_breakActivate);
            ThemeSwitcher tSwitch = new ThemeSwitcher(this);
            Drawable drawable;
            int resource;
            // The icon comes from an attribute of the current theme style: saveIcon while a break
            // runs and startIcon in the branch below. The TypedArray is recycled once the id is
            // read.
            TypedArray a = getTheme().obtainStyledAttributes(tSwitch.themeSwitch(), new int[]{R.attr.saveIcon});
            resource = a.getResourceId(0, 0);
            a.recycle();
            drawable = getResources().getDrawable(resource);
            breakActivate.setImageDrawable(drawable);

            // The cancel button is visible only while a break is running.
            findViewById(R.id.imageButton_breakCancel).setVisibility(View.VISIBLE);

        } else {
            // no current break started
            ((TextView) findViewById(R.id.textView_breakStart)).setText("");
            ImageButton breakActivate = findViewById(R.id.imageButton_breakActivate);
            ThemeSwitcher tSwitch = new ThemeSwitcher(this);
            Drawable drawable;
            int resource;
            TypedArray a = getTheme().obtainStyledAttributes(tSwitch.themeSwitch(), new int[]{R.attr.startIcon});
            resource = a.getResourceId(0, 0);
            a.recycle();
            drawable = getResources().getDrawable(resource);
            breakActivate.setImageDrawable(drawable);

            findViewById(R.id.imageButton_breakCancel).setVisibility(View.GONE);
        }
    }


    /**
     * Backup reminder list shown by checkBackup. Each choice either writes reminder_date in
     * seconds or clears the reminder, and that decides whether checkBackup shows the list on a
     * later launch.
     */
    public static class ReminderDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.backup_all_shifts)
                    .setItems(R.array.reminder_options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    //Backup Now
                                    //do backup thing also set new date
                                    FileHelper fHelp = new FileHelper(getActivity());
                                    fHelp.exportDB();
                                    Calendar changeReminderDate = Calendar.getInstance();
                                    // The next reminder is reminder_interval days from now, or 7
                                    // if unset. The lenient Calendar rolls past year end, e.g. day
                                    // 362 plus 7 becomes day 4 of the next year in a 365-day year.
                                    changeReminderDate.set(Calendar.DAY_OF_YEAR, (changeReminderDate.get(Calendar.DAY_OF_YEAR) + globalPrefs.getInt("reminder_interval", 7)));
                                    globalPrefs.edit().putLong("reminder_date", changeReminderDate.getTimeInMillis() / 1000).apply();
                                    break;
                                case 1:
                                    //Backup Tomorrow
                                    //set a tomorrow reminder
                                    Calendar reminderDate = Calendar.getInstance();
                                    // Same roll-over rule as above, one day ahead.
                                    reminderDate.set(Calendar.DAY_OF_YEAR, (reminderDate.get(Calendar.DAY_OF_YEAR) + 1));
                                    globalPrefs.edit().putLong("reminder_date", reminderDate.getTimeInMillis() / 1000).apply();
                                    break;
                                case 2:
                                    //Go To Settings
                                    final Intent intent = new Intent(getActivity(), Settings.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    break;
                                case 3:
                                    //Turn Off Reminder
                                    globalPrefs.edit().remove("reminder_date").apply(); // clear the reminder date
                                    globalPrefs.edit().putInt("reminder_interval", 0).apply(); // clear the reminder interval
                                    break;
                            }
                        }
                    });
            return builder.create();
        }
    } // DialogFragment class for backup reminder


    /**
     * Copies the notes field into homeNotes after each edit, so notes survive leaving the screen
     * and reach NewShift at punch out.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An emptied field removes homeNotes, so no old note is passed on at punch-out.
            if (!editable.toString().equals("")) {
                globalPrefs.edit().putString("homeNotes", editable.toString()).apply();
            } else {
                globalPrefs.edit().remove("homeNotes").apply();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }
    }


    /**
     * Sends an event under the fixed category "Home Page". Nothing is sent if analytics is off or
     * onResume has not yet created the tracker; send errors are printed and ignored.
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
                    e.printStackTrace();
                }
            }
        }
    }

}
