/*
 * Lists the settings entries and opens the matching screen when one is tapped. The list holds a
 * general row, one row per job read from the database (or a single default-job row when no jobs
 * table exists) and an add-job row. Adding a job requires the paid check; otherwise a dialog
 * offers a store link. A long press on a job row opens a context menu to rename or delete that
 * job. Database calls are wrapped in open/close pairs, and after each change populateList rebuilds
 * the rows and adapter. Analytics events go out only when the "analytics" preference is on
 * (default true) and onStart obtained a tracker.
 */
package lorlelix.andrew.worklog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsSelection extends AppCompatActivity {

	/**
	 * Holds the rows in display order; the context-menu handlers index it by adapter position, so
	 * it must match what the adapter shows.
	 */
	final ArrayList<String> list = new ArrayList<String>();
	/**
	 * Built with this activity at field initialisation and opened and closed around each use
	 * rather than held open.
	 */
	DBAdapter db = new DBAdapter(this);
	private SharedPreferences prefs;
	/**
	 * Set once in onCreate from PaidCheck; only gates the add-new-job row.
	 */
	private boolean isPro = false;

	private Tracker analyticsTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// switch theme here
		ThemeSwitcher tSwitch = new ThemeSwitcher(this);
		// The theme has to be applied before super.onCreate and setContentView for it to take
		// effect.
		setTheme(tSwitch.themeSwitch());

		tSwitch.mainContext = null;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_selection);

		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		isPro = PaidCheck.paidCheck(this);

		setTitle(getResources().getString(R.string.action_settings));

		// get prefs
		prefs = getSharedPreferences("lorlelix.andrew.worklog",
				Context.MODE_PRIVATE);

		populateList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// return to main activity
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP finishes the activities above an existing MainActivity instead of stacking
			// a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Rebuilds the rows from scratch on each call: general first, then job names or the
	 * default-job label, then add-new-job last. A new adapter and click listener are attached each
	 * time.
	 */
	private void populateList() {
		final ListView listview = findViewById(R.id.listView_settingsList);
		list.clear();
		// add general settings option
		list.add(getString(R.string.general));

		db.open();
		// add jobs
		if (db.jobsTableExist()) {
			Cursor c = db.getJobs();
			while (c.moveToNext()) {
				// Column 2 of the jobs cursor is taken as the job name shown in the row.
				list.add(c.getString(2));
			}
			c.close();
		} else
			list.add(getString(R.string.job_settings));
		db.close();

		// add new job option
		list.add(getString(R.string.add_new_job));

		final StableArrayAdapter adapter = new StableArrayAdapter(this,
				android.R.layout.simple_list_item_1, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				String item = (String) parent.getItemAtPosition(position);
				// Rows are told apart only by their text, compared against the general and
				// add-new-job labels; every other row is treated as a job.
				if (item.equals(getString(R.string.general))) {
					Intent intent = new Intent(getApplicationContext(),
							Settings.class);
					startActivity(intent);
				} else if (item.equals(getString(R.string.add_new_job))) {
					if (isPro)
						addNewJob();
					else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								SettingsSelection.this);
						alertDialogBuilder.setTitle(getResources().getText(
								R.string.unlock_title));
						alertDialogBuilder.setMessage(getResources().getText(
								R.string.unlock_msg));
						alertDialogBuilder.setPositiveButton(
								getResources().getText(
										R.string.unlock_go_to_store),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent goToMarket = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id=lorlelix.andrew.worklogkey"));
										startActivity(goToMarket);
									}
								});
						alertDialogBuilder.setNegativeButton(getResources()
								.getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();

						alertDialog.show();
					}
				} else {
					Intent intent = new Intent(getApplicationContext(),
							JobSettings.class);
					// The row text travels as the "job" extra; when no jobs table exists this is
					// the default-job label.
					intent.putExtra("job", item);
					startActivity(intent);
				}
			}

			// Asks for a name in a capitalised text field. An empty name is refused with a toast,
			// and duplicates are checked only when a jobs table exists.
			private void addNewJob() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingsSelection.this);
				builder.setTitle(R.string.job_name);

				// Set up the input
				final EditText input = new EditText(SettingsSelection.this);
				input.setGravity(Gravity.CENTER);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				builder.setView(input);

				// add buttons
				builder.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String newJobName = input.getText().toString();
								if (!newJobName.equals("")) {
									// add new table/job to database
									db.open();
									if (db.jobsTableExist()) {
										if (db.doesJobExist(newJobName)) {
											sendAnalytics("info",
													"job already exists");
											Toast.makeText(
													getApplicationContext(),
													R.string.a_job_with_this_name_already_exists,
													Toast.LENGTH_LONG).show();
										} else {
											db.addNewJob(newJobName);
											sendAnalytics("shift management",
													"new job");
										}
									} else {
										db.addNewJob(newJobName);
										sendAnalytics("shift management",
												"new job");
									}
									db.close();
									// Runs after close because populateList opens and closes the
									// database itself.
									populateList();// update list of jobs
								} else {
									sendAnalytics("info", "invalid job");
									Toast.makeText(getApplicationContext(),
											R.string.must_be_a_valid_job_name,
											Toast.LENGTH_LONG).show();
								}
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				builder.show();
			}
		});

		registerForContextMenu(listview);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only job rows get a menu; the general and add-new-job rows get none. The menu used
		// depends on whether a jobs table exists.
		db.open();
		if (db.jobsTableExist()) {
			// context menu for jobs listed in this activity
			AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (!list.get(aInfo.position).equals(getString(R.string.general))
					&& !list.get(aInfo.position).equals(
							getString(R.string.add_new_job))) {
				if (v.getId() == R.id.listView_settingsList) {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.job_menu_list, menu);
				}
			}
		} else {
			// context menu for default edit job table activity
			AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (!list.get(aInfo.position).equals(getString(R.string.general))
					&& !list.get(aInfo.position).equals(
							getString(R.string.add_new_job))) {
				if (v.getId() == R.id.listView_settingsList) {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.default_job_menu, menu);
				}
			}
		}
		db.close();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.action_delete:
			db.open();
			// A job whose reference is "shifts", or the default job when no table exists, is not
			// dropped; deleteAllDefaultJobsData clears its records instead.
			if (db.jobsTableExist()
					&& db.getJobReference(list.get(info.position)).compareTo(
							"shifts") != 0) {
				// create dialog
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SettingsSelection.this);
				// set title
				alertDialogBuilder.setTitle(getResources().getText(
						R.string.menu_delete)
						+ " " + list.get(info.position) + "?");
				// set message
				alertDialogBuilder
						.setMessage(
								getResources()
										.getText(
												R.string.this_will_delete_all_records_for_)
										+ list.get(info.position)
										+ getResources().getText(
												R.string._are_you_sure_));
				// set positive button
				alertDialogBuilder.setPositiveButton(getResources().getText(
						R.string.menu_delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// delete all records from database pertaining to the
						// job
						db.open();
						boolean deleted = db.deleteJobTable(list
								.get(info.position));
						// send analytics
						if (deleted == true) {
							sendAnalytics("shift management", "delete job");
							Toast.makeText(getApplicationContext(),
									R.string.deletion_successful,
									Toast.LENGTH_LONG).show();
							// The list is reloaded only when the deletion reported success.
							populateList();
						}
						db.close();
					}
				});
				// set negative button and cancel
				alertDialogBuilder.setNegativeButton(getResources().getText(
						R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show alert
				alertDialog.show();
			} else {
				deleteAllDefaultJobsData();
			}
			db.close();
			return true;
		case R.id.action_edit:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(R.string.job_name);

			// Set up the input
			final EditText input1 = new EditText(SettingsSelection.this);
			input1.setGravity(Gravity.CENTER);
			input1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			input1.setText(list.get(info.position));
			builder1.setView(input1);

			// add buttons
			builder1.setPositiveButton(getResources().getText(R.string.okay),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String newJobName = input1.getText().toString();
							// An empty name is refused, as when adding a job.
							if (newJobName.equals("")) {
								Toast.makeText(getApplicationContext(), R.string.must_be_a_valid_job_name, Toast.LENGTH_LONG).show();
								return;
							}

							// edit table/job name in database
							db.open();
							// The duplicate-name check applies only when a jobs table exists;
							// otherwise the rename goes straight to updateJob.
							if (db.jobsTableExist()) {
								if (db.doesJobExist(newJobName)) {
									sendAnalytics("info", "job already exists");
									Toast.makeText(
											getApplicationContext(),
											R.string.a_job_with_this_name_already_exists,
											Toast.LENGTH_LONG).show();
								} else {
									db.updateJob(list.get(info.position),
											newJobName);
									sendAnalytics("shift management", "edit job");
								}
							} else {
								db.updateJob(list.get(info.position),
										newJobName);
								sendAnalytics("shift management", "edit job");
							}
							db.close();
							// Reloads even when the rename was refused, which keeps list positions
							// in step with the adapter.
							populateList();// reload list
						}
					});
			builder1.setNegativeButton(
					getResources().getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder1.show();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Asks for confirmation, then clears the default job's records and reloads the list;
	 * cancelling leaves everything as it was.
	 */
	private void deleteAllDefaultJobsData() {
		// create dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				SettingsSelection.this);
		// set title
		alertDialogBuilder.setTitle(getResources().getText(
				R.string.delete_records));
		// set message
		alertDialogBuilder.setMessage(getResources().getText(
				R.string.records_deletion_confirmation));
		// set positive button
		alertDialogBuilder.setPositiveButton(getResources().getText(
				R.string.menu_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// delete all records from database
				db.open();
				db.deleteDefaultJobRecords();
				sendAnalytics("shift management", "delete job");
				Toast.makeText(getApplicationContext(),
						R.string.deletion_successful, Toast.LENGTH_LONG).show();
				populateList();
				db.close();
			}
		});
		// set negative button and cancel
		alertDialogBuilder.setNegativeButton(getResources().getText(
				R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
	}

	/**
	 * Adapter whose ids come from a name-to-position map built in the constructor. If two rows
	 * share a text, both get the later position. A fresh adapter is made on each populateList, so
	 * the map matches the list at that moment.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String> {

		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		StableArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			// Unboxes the mapped position; the row's text must be in the map built at
			// construction.
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics is on unless the flag was saved as false; any exception is swallowed so
		// tracking cannot stop the screen.
		if (prefs.getBoolean("analytics", true)) {
			try {
				GoogleAnalytics.getInstance(this).reportActivityStart(this);
				// sendAnalytics uses the tracker kept here; it stays null if analytics is off or
				// an earlier call in this block throws.
				analyticsTracker = ((MyApplication) getApplication())
						.getTracker();
				analyticsTracker.setScreenName("Settings Selection");
				analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (prefs.getBoolean("analytics", true)) {
			try {
				GoogleAnalytics.getInstance(this).reportActivityStop(this);
			} catch (Exception e) {
			}
		}
	}

	public void sendAnalytics(String action, String label) {
		// With no tracker (analytics off at start, or setup failed), events are silently dropped.
		if (prefs.getBoolean("analytics", true) && analyticsTracker != null) {
			try {
				analyticsTracker
						.send(new HitBuilders.EventBuilder()
								.setCategory("Settings Selection")
								.setAction(action).setLabel(label).build());
			} catch (Exception e) {
			}
		}
	}
}
