/*
 * Android settings screen that loads stored preferences into switches, spinners and a checkbox,
 * and writes them back either at once (24-hour clock, date format, reminder interval, analytics
 * opt-in) or on save (country locale, theme). onCreate applies the theme, offers to import a file
 * when the activity is opened with a data URI, and restores the 24-hour switch, reminder date and
 * analytics box. onResume rebuilds the country list and restores the spinners, then attaches their
 * listeners. onSaveClick runs from the save menu item, the up button and back, and a theme change
 * restarts at MainActivity. Backup, restore and the reminder section depend on PaidCheck; backup
 * and restore show a store dialog when it fails.
 */
package lorlelix.andrew.worklog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class Settings extends AppCompatActivity implements View.OnClickListener{
	
	/**
	 * Built at field initialisation with this activity, before onCreate runs; used by the intent
	 * import, backup and restore.
	 */
	FileHelper fHelp = new FileHelper(this);
	/**
	 * Assigned in onCreate; onStart, onStop and every handler read it, so they rely on onCreate
	 * having run first.
	 */
	SharedPreferences prefs;
	
	private Tracker analyticsTracker;
	
	private PlusOneButton mPlusOneButton;
	String plusOneUrl = "https://market.android.com/details?id=lorlelix.andrew.worklog";
	
	/**
	 * Set in onCreate and set again on every onResume; gates the reminder section, backup and
	 * restore.
	 */
	private boolean isPro;
	
	private Spinner currencySpinner;
	
	/**
	 * Static, so one value is shared by all instances of this class; the theme spinner writes it
	 * and onSaveClick compares it with the stored "theme".
	 */
	static int themeSelected = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Theme Switcher
		ThemeSwitcher tSwitch = new ThemeSwitcher(this);
		// The theme is applied before super.onCreate and setContentView so the views inflated
		// below are created with it.
		setTheme(tSwitch.themeSwitch());
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		Intent intent = getIntent();

		/*
		 * ACTIONBAR
		 */
		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		// END ACTIONBAR
		
		// Check for paid Addon
		isPro = PaidCheck.paidCheck(this);
		
		setTitle(getResources().getString(R.string.general));

		//Check if opened from intent
		String fullUrl = getIntent().getDataString();
		// A non-null data string means the activity was started with a data URI, so the user is
		// asked to confirm an import before anything else is shown.
		if (fullUrl != null) {

			final Uri u = intent.getData();
			final Intent intentNew = new Intent(this, ShiftList.class);

			//Import from intent
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getText(R.string.dialog_import_title));
			alertDialog.setMessage(getResources().getText(R.string.dialog_import_confirm));
			alertDialog.setPositiveButton(getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Boolean success;
					ContentResolver cr = Settings.this.getContentResolver();
					String scheme = u.getScheme();
					if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
						success = fHelp.importFile(u, true, cr);
					} else {
						success = fHelp.importFile(u, false, cr);
					}
					// ShiftList is opened only when importFile reports success; on failure the
					// user stays on this screen.
					if (success) startActivity(intentNew);
				}
			});
			alertDialog.setNegativeButton(getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();

		}

		// LOAD PREFERENCES
		this.prefs = getSharedPreferences("lorlelix.andrew.worklog", MODE_PRIVATE);

		// Only the true case is applied, so when the preference is false the switch keeps the
		// state it was inflated with.
		if (prefs.getBoolean("twenty_four_hour", false)) ((Switch) findViewById(R.id.toggleButton_twenty_four_hour)).setChecked(true);

		// PLUS ONE BUTTON
			mPlusOneButton = findViewById(R.id.plus_one_button);

		//Load reminder settings

		//Setup Stuff
		final Calendar reminderDate = Calendar.getInstance();
		final TextView reminderDateText = findViewById(R.id.textView_reminder_date);
		final LinearLayout reminderLayout = findViewById(R.id.linearLayout_reminder_layout);

		//Load values
		if (prefs.getInt("reminder_interval", 0) == 0) {
			reminderLayout.setVisibility(View.GONE);
		} else {
			reminderLayout.setVisibility(View.VISIBLE);
			// The date is stored in seconds and Calendar wants milliseconds, so 86400 stored
			// becomes 86400000.
			reminderDate.setTimeInMillis(prefs.getLong("reminder_date", 0) * 1000);
			reminderDateText.setText(MultiUse.formatDate(prefs, reminderDate.getTime()));
		}

		((CheckBox) findViewById(R.id.checkBox_analytics)).setChecked(prefs.getBoolean("analytics", true));


	} // END ONCREATE


	@Override
	protected void onResume() {
		super.onResume();

		//Plus one
		mPlusOneButton.initialize(plusOneUrl, 0);

		//Setup Stuff
		final Calendar reminderDate = Calendar.getInstance();
		final TextView reminderDateText = findViewById(R.id.textView_reminder_date);
		final LinearLayout reminderLayout = findViewById(R.id.linearLayout_reminder_layout);

		// Currency selector
		Locale[] locales = Locale.getAvailableLocales();
		ArrayList<String> countries = new ArrayList<>();
		for (Locale locale : locales) {
			String country = locale.getDisplayCountry();
			if (country.trim().length() > 0) {
				log("country: " + country + " " + locale.getDisplayLanguage());
			}
			if (country.trim().length() > 0 && !countries.contains(country)) {
				countries.add(country);
			}
		}
		// Sorted alphabetically, so spinner positions follow the names rather than the order of
		// getAvailableLocales.
		Collections.sort(countries);

		final String[] countriesDisplayArray = countries.toArray(new String[countries.size()]);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countriesDisplayArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner = findViewById(R.id.Spinner_currency);
		currencySpinner.setAdapter(adapter);


		// Select user currency
		String tempLoc = prefs.getString("locale", Locale.getDefault().toString());
		log("temploc: " + tempLoc);

		// "en_CA" splits into two parts and gives Locale("en","CA"); any other part count uses
		// only the language, so the display country is blank and nothing matches below.
		String[] locSplit = tempLoc.split("_");
		Locale newLoc = Locale.getDefault();
		if (locSplit.length == 2) {
			newLoc = new Locale(locSplit[0], locSplit[1]);
		}
		else {
			newLoc = new Locale(locSplit[0]);
		}

		//Get array location of default locale
		int i;
		// break position leaves the block with i at the matching index and skips the reset; if the
		// loop ends without a match, i becomes 0. With ["Australia","Canada"] and a Canadian
		// locale, i is 1.
		position:
		{
			for (i = 0; i < countries.size(); i++) {
				if (newLoc.getDisplayCountry().equals(countries.get(i))) {
					break position;
				}
			}
			i = 0;
		}

		currencySpinner.setSelection(i);

		// Select theme spinner
		Spinner themeSpinner = findViewById(R.id.Spinner_theme);
		// The stored theme number is used directly as the spinner position; the listener only
		// records the choice, which is written on save.
		themeSpinner.setSelection(prefs.getInt("theme", 0));
		themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				themeSelected = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//Set current date format 
		Spinner dateFormatSpinner = findViewById(R.id.spinner_dateFormatOptions);
		// The stored date format number is the spinner position, and each new selection is saved
		// at once.
		dateFormatSpinner.setSelection(prefs.getInt("date_format", 0));
		dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
				//Save Preference 
				prefs.edit().putInt("date_format", pos).apply(); 
			} 
			@Override
			public void onNothingSelected(AdapterView<?> parent) { } 
			});

		//Set reminder spinner 
		final Spinner reminderSpinner = findViewById(R.id.spinner_reminder);
		int spinSel = 0; 
		// Maps the stored day count to a spinner position: 0→0, 7→1, 14→2, 30→3, 60→4. A missing
		// key defaults to 3, which matches no case, so spinSel stays 0 (off); case 60 lacks a
		// break but is last, so nothing falls through.
		switch (prefs.getInt("reminder_interval", 3)) { 
			case 0 : { 
				spinSel = 0; 
				break; 
			} 
			case 7 : { 
				spinSel = 1; 
				break; 
			} 
			case 14 : { 
				spinSel = 2; 
				break;
			}
			case 30 : {
				spinSel = 3;
				break;
			}
			case 60 : {
				spinSel = 4;
			}
		}
		
		// Checked again here, so the value set in onCreate is replaced on every resume.
		isPro = PaidCheck.paidCheck(this);
		if (isPro) {
			reminderSpinner.setSelection(spinSel);
			findViewById(R.id.linearLayout_reminder_layout_top).setVisibility(View.VISIBLE);
			if (spinSel != 0) findViewById(R.id.linearLayout_reminder_layout).setVisibility(View.VISIBLE);
		} else {
			// Without the paid check the spinner shows off and both reminder rows are hidden,
			// whatever interval is stored.
			reminderSpinner.setSelection(0); //Set it to "off"
			findViewById(R.id.linearLayout_reminder_layout).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_reminder_layout_top).setVisibility(View.GONE);
		}

		// Reminder on click
		reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				Calendar currentDate = Calendar.getInstance();
				// Hour and minute are moved to their minimum (midnight) of today; seconds and
				// milliseconds are left as they are.
				currentDate.set(Calendar.HOUR_OF_DAY, currentDate.getMinimum(Calendar.HOUR_OF_DAY));
				currentDate.set(Calendar.MINUTE, currentDate.getMinimum(Calendar.MINUTE));

				switch(pos) {
				case 0: {
					// off ~ 0
					reminderLayout.setVisibility(View.GONE);

					// Save in preferences
					prefs.edit().remove("reminder_date").apply();
					prefs.edit().putInt("reminder_interval", 0).apply();

					break;
				}
				case 1: {
					// Week ~ 7
					reminderLayout.setVisibility(View.VISIBLE);

					// Reset date if reminder_interval has changed
					if (prefs.getInt("reminder_interval", 0) != 7) {
						reminderDate.setTime(currentDate.getTime());
						// Calendar is lenient by default, so a day-of-year past the year's end
						// rolls over: day 360 + 7 = 367 in a 365-day year becomes day 2 of the
						// next year.
						reminderDate.set(Calendar.DAY_OF_YEAR, currentDate.get(Calendar.DAY_OF_YEAR) + 7);
						reminderDateText.setText(MultiUse.formatDate(prefs, reminderDate.getTime()));

						//Save in preferences
						prefs.edit().putLong("reminder_date", reminderDate.getTimeInMillis() / 1000).apply();
						prefs.edit().putInt("reminder_interval", 7).apply();
					}
					break;
				}
				case 2: {
					// Fortnight ~ 14
					reminderLayout.setVisibility(View.VISIBLE);

					// Reset date if reminder_interval has changed
					if (prefs.getInt("reminder_interval", 0) != 14) {
						reminderDate.setTime(currentDate.getTime());
						reminderDate.set(Calendar.DAY_OF_YEAR, currentDate.get(Calendar.DAY_OF_YEAR) + 14);
						reminderDateText.setText(MultiUse.formatDate(prefs, reminderDate.getTime()));

						//Save in preferences
						prefs.edit().putLong("reminder_date", reminderDate.getTimeInMillis() / 1000).apply();
						prefs.edit().putInt("reminder_interval", 14).apply();
					}
					break;
				}
				case 3: {
					// Month ~ 30
					reminderLayout.setVisibility(View.VISIBLE);

					// Reset date if reminder_interval has changed
					if (prefs.getInt("reminder_interval", 0) != 30) {
						reminderDate.setTime(currentDate.getTime());
						reminderDate.set(Calendar.DAY_OF_YEAR, currentDate.get(Calendar.DAY_OF_YEAR) + 30);
						reminderDateText.setText(MultiUse.formatDate(prefs, reminderDate.getTime()));

						//Save in preferences
						prefs.edit().putLong("reminder_date", reminderDate.getTimeInMillis() / 1000).apply();
						prefs.edit().putInt("reminder_interval", 30).apply();
					}

					break;
				}
				case 4: {
					// 2 Months ~ 60
					reminderLayout.setVisibility(View.VISIBLE);

					// Reset date if reminder_interval has changed
					if (prefs.getInt("reminder_interval", 0) != 60) {
						reminderDate.setTime(currentDate.getTime());
						reminderDate.set(Calendar.DAY_OF_YEAR, currentDate.get(Calendar.DAY_OF_YEAR) + 60);
						reminderDateText.setText(MultiUse.formatDate(prefs, reminderDate.getTime()));

						//Save in preferences
						prefs.edit().putLong("reminder_date", reminderDate.getTimeInMillis() / 1000).apply();
						prefs.edit().putInt("reminder_interval", 60).apply();
					}

					break;
				}
				} //END SPINNER SELECTION

			} // END ON ITEM SELECTED

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				
			}

		});

	}

	@Override
	public void onBackPressed() {
		// Settings are saved before leaving; if the theme changed, onSaveClick has already started
		// MainActivity and finished this activity before super runs.
		this.onSaveClick(null);
		super.onBackPressed();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		//Google Analytics
		if (this.prefs.getBoolean("analytics", true)) {
			try {
				GoogleAnalytics.getInstance(this).reportActivityStart(this);
				// Get tracker.
				analyticsTracker = ((MyApplication) this.getApplication()).getTracker();
				analyticsTracker.setScreenName("Settings");
				analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		//Google Analytics
		if (this.prefs.getBoolean("analytics", true)) {
			try {
				GoogleAnalytics.getInstance(this).reportActivityStop(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void log(String s) {
	}

	public void onAnalyticsClick(View v) {
		
		//Save preference
		prefs.edit().putBoolean("analytics", ((CheckBox) findViewById(R.id.checkBox_analytics)).isChecked()).apply();
		
		// When enabled, reporting starts right away rather than at the next onStart, and the
		// tracker is set so sendAnalytics can work. When disabled, reporting stops right away, as
		// onStop then skips it.
		if (((CheckBox) findViewById(R.id.checkBox_analytics)).isChecked()) {
			
			//Enable Google Analytics
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
			// Get tracker.
			analyticsTracker = ((MyApplication) this.getApplication()).getTracker();
			analyticsTracker.setScreenName("Settings");
			analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
			// Sent only after the tracker is set, because sendAnalytics does nothing while
			// analyticsTracker is null.
			sendAnalytics("global_settings", "analytics enable");
		} else {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
		
	}
	public void onAnalyticsInfoClick(View v) {
		// Does nothing when analytics is off or no tracker has been set yet; the dialog is shown
		// either way.
		sendAnalytics("info", "analytics info");
		
		//Build Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getText(R.string.settings_analytics_title));
		alertDialogBuilder.setMessage(getResources().getText(R.string.settings_analytics_msg))
		.setNegativeButton(getResources().getText(R.string.continue_msg),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
  
		//Create and show Dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * The view argument is not used, which is why the back and menu paths pass null; the toast
	 * appears on every call.
	 */
	public void onSaveClick(View v) {
		//Google Analytics
		sendAnalytics("settings", "general settings save");
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_save), Toast.LENGTH_SHORT).show();

		//Save the locale of the selected country
		for (Locale locale : Locale.getAvailableLocales()) {
			if (locale.getDisplayCountry().equals(currencySpinner.getSelectedItem().toString())) {
				//Update preference, in the language_COUNTRY form that getLocal reads
				String localToSave = locale.getLanguage() + "_" + locale.getCountry();
				// fr_CA is rewritten to en_CA, so Canada is always stored as en_CA whichever
				// Canadian locale was found first.
				if (localToSave.equals("fr_CA")) localToSave = "en_CA";
				this.prefs.edit().putString("locale", localToSave).apply();
				log("selected local string: " + locale.toString());
				log("saved local string: " + localToSave);
				break;
			}
		}

		//Update theme if needed
		if (themeSelected != prefs.getInt("theme", 0)) {
			
			//Edit Preference
			this.prefs.edit().putInt("theme", themeSelected).apply();
			
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Static nested class, so the fragment manager can recreate it without an enclosing Settings
	 * instance; the picker opens on today's date.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) { }
	}
	
	@Override
	public void onClick(View v) {
		// Shows the date picker through the support fragment manager under the tag "start
		// datePicker".
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "start datePicker"); 
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	  /**
	   * Save saves and closes this screen; home saves and then moves up to the parent activity;
	   * every other item goes to the superclass.
	   */
	  public boolean onOptionsItemSelected(MenuItem item) {
		  
		  boolean handle = false;
		  
	    switch (item.getItemId() ) {
	    case R.id.action_save:
	    	
	    	//Save data
	    	onSaveClick(null);
	    	
	    	//Exit Activity
	    	Settings.this.finish();
	    	
	    	handle = true;
	      break;
	      
	    case android.R.id.home:
	    	
	    	//Save data
	    	onSaveClick(null);
			
			//Navigate up to the parent activity
			NavUtils.navigateUpFromSameTask(this);
			
			handle = true;
			break;
	    }
	      
	    if(handle) {
	      return true;
	    }
	    else {
	      return super.onOptionsItemSelected(item);
	    }
	  }
	
	//Google Analytics
	public void sendAnalytics(String action, String label) {
		// Events go out only while opted in and after onStart or onAnalyticsClick has set the
		// tracker; send failures are ignored.
		if (prefs.getBoolean("analytics", true)) {
			if (analyticsTracker != null) {
				try {
					// Build and send an Event.
					analyticsTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Settings")
							.setAction(action)
							.setLabel(label)
							.build());
				} catch (Exception e) {

				}
			}
		}
	}
	
	//Database
	public void onDataInfoClick(View v) {
		sendAnalytics("info", "database info");
		
		//Build Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getText(R.string.settings_database_info_title));
		alertDialogBuilder.setMessage(getResources().getText(R.string.settings_database_info_msg))
		.setNegativeButton(getResources().getText(R.string.continue_msg),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
  
		//Create and show Dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Clicking the label flips the switch and then reuses on24hClick, so the preference is written
	 * in one place.
	 */
	public void on24hLabelClick(View v) {

		final Switch twentyFourSwitch = findViewById(R.id.toggleButton_twenty_four_hour);
		twentyFourSwitch.setChecked(!twentyFourSwitch.isChecked());
		on24hClick(null);
	}

	public void on24hClick(View v) {
		// Only turning the 24-hour clock on sends an analytics event; both states are saved.
		if ((((Switch) findViewById(R.id.toggleButton_twenty_four_hour)).isChecked())) { 
			sendAnalytics("global_settings", "24h enabled");
			prefs.edit().putBoolean("twenty_four_hour", true).apply();
		} else {
			prefs.edit().putBoolean("twenty_four_hour", false).apply();
		}
	}
	
	public void onBackupClick(View v) {
		// The analytics event is sent before the paid check, so it goes out whether or not backup
		// is allowed.
		sendAnalytics("global_settings", "database database");
		
		//Check for paid addon
		if (isPro) {
			
			//Build dialog
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getResources().getText(R.string.backup_all_shifts));
			alertDialogBuilder.setMessage(getResources().getText(R.string.backup_info))
			.setPositiveButton(getResources().getText(R.string.continue_msg),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Export starts only after the user confirms with the continue button.
					fHelp.exportDB();
				}
				})
			.setNegativeButton(getResources().getText(R.string.cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
	  
			//Create and show dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
		} else {
			
			//Get user to go to store
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getResources().getText(R.string.unlock_title));
			alertDialogBuilder.setMessage(getResources().getText(R.string.unlock_msg))
			.setPositiveButton(getResources().getText(R.string.unlock_go_to_store),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {

					//Redirect to Market
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lorlelix.andrew.worklogkey"));
					startActivity(goToMarket);
				}
				})
			.setNegativeButton(getResources().getText(R.string.cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
	  
			//Create and show Dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
		}
	}

	public void onRestoreClick(View v) {
		sendAnalytics("global_settings", "restore database");

		//Check for paid addon
		if (isPro) {
			
			//Import
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getText(R.string.dialog_import_title));
			alertDialog.setMessage(getResources().getText(R.string.dialog_import_confirm));
			alertDialog.setPositiveButton(getResources().getText(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				//Import choice
				fHelp.fileSelector();

			}
			});
			alertDialog.setNegativeButton(getResources().getText(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.cancel();
			}
			});
			alertDialog.show();
			
		} else {

			// Without the paid add-on, restore shows the same store prompt that backup builds
			// inline.
			showBuyDialog();
		}
	}

	private void showBuyDialog() {
		//Show enable dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getText(R.string.unlock_title));
		alertDialogBuilder.setMessage(getResources().getText(R.string.unlock_msg))
		.setPositiveButton(getResources().getText(R.string.unlock_go_to_store),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				//Redirect to Market
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lorlelix.andrew.worklogkey"));
				startActivity(goToMarket);
			}
		})
		.setNegativeButton(getResources().getText(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		//Create and show Dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
}
