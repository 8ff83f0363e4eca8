/*
 * Copies the app's database file between internal storage and a "Work Log" folder on external
 * storage, and writes shift data out as a CSV spreadsheet. fileSetup fills three static File
 * fields that copyDbToSd, backupDbToSd, restoreBackupDbFromSd, exportDB and the CSV task then
 * read, so each of those calls fileSetup first with the external name it needs. importFile backs
 * up the live database, overwrites it, checks it with DBAdapter.verifyDatabase and copies the
 * backup back if the check fails. exportCSV starts an AsyncTask that writes a header, one row per
 * shift, totals and a paycheck breakdown using the private row builders, then offers the file
 * through a share chooser. Failures are shown as Toast messages and caught here, so callers learn
 * of them only through the boolean results where those exist.
 */
package lorlelix.andrew.worklog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The helper is built with new rather than started as an activity, and does its work through the
 * Context it is given; the CSV task's error path casts that context to Activity, so it must be one
 * there.
 */
public class FileHelper extends Activity {
	/**
	 * These three fields are static, so every FileHelper sees the latest values; fileSetup and
	 * fileSelector overwrite them, which is why each copy method runs fileSetup with its own file
	 * name right before using them.
	 */
	static File internalFile = null;
	static File externalFile = null;
	static File externalFileFolder = null;
	static int passedMode = 0;
	/**
	 * Context used for resources, toasts, dialogs, the database path and preferences.
	 */
	Context baseContext;
	/**
	 * Names listed by fileSelector; the list dialog's click handler indexes into this array, so it
	 * must stay as built until a choice is made.
	 */
	String[] mFileList;
    String mChosenFile;
    /**
     * Matched with contains rather than as a suffix, so a name such as "a.db.old" also passes the
     * filter.
     */
    final String FTYPE = ".db";

    public FileHelper(Context mainContext) {
		// Only the context is stored; the static file fields are left as they are until fileSetup
		// or fileSelector runs.
		baseContext = mainContext;
	}

	/**
	 * Initializes the file variables and creates the directories if needed.
	 * Note that the data directory is on the internal storage and is where the database is stored.
	 * The external file is the Work Log folder which is where we export spreadsheets and back up the db file.
	 *
	 * @param externalFileName The name of the external file to set the external file as.
	 * @return True if setup working successfully, false otherwise.
	 */
	public boolean fileSetup(String externalFileName) {
    	// Stays false unless storage is writable and the internal database file exists.
    	boolean clean = false;
    	try {
    		File sd = Environment.getExternalStorageDirectory();

    		// getDatabasePath only builds the path; whether the file is really there is checked
    		// further down.
    		File dbFile = baseContext.getDatabasePath("worklog.db");

    		if (sd.canWrite()) {
    			//Set the files to be used
    			internalFile = new File(dbFile.getPath());
    			// The name is relative to the external storage root, e.g. "Work Log/worklog.db"
    			// gives <storage>/Work Log/worklog.db.
    			externalFile = new File(sd, externalFileName);
    			externalFileFolder = new File(sd, "Work Log");

    			// An unmounted card only produces a message and skips mkdirs; it does not make the
    			// result false.
    			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    				Toast.makeText(baseContext, baseContext.getResources().getString(R.string.filehelper_no_sd), Toast.LENGTH_LONG).show();
    			} else {
    				externalFileFolder.mkdirs();
    			}
    			// The result rests on the internal database existing, so a missing database blocks
    			// every export and backup that calls this.
    			if (internalFile.exists()) {
    				clean = true;
    			} else {
    				Toast.makeText(baseContext, baseContext.getResources().getString(R.string.filehelper_no_db), Toast.LENGTH_LONG).show();
    			}
    		} else {
    			Toast.makeText(baseContext, baseContext.getResources().getString(R.string.filehelper_no_access), Toast.LENGTH_LONG).show();
    		}

    	} catch (Exception e) {
    		// Any exception, including one from the storage calls above, is shown and leaves the
    		// result false.
    		Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 87: " + e.toString(), Toast.LENGTH_LONG).show();
    	}

    	return clean;
    }

	/**
	 * Imports a database file over the internal database.
	 *
	 * Importing by email passes an InputStream that can be read.
	 * Importing by file directly passes the File object that can be read.
	 *
	 * Then verifies the db imports properly and restores the backup if it doesn't.
	 */
	public Boolean importFile(Uri uriFile, Boolean fromEmail, ContentResolver contRes) {
		// Starts false and is set true only after a copy finishes; the failed-verification
		// branches set it back to false.
		Boolean complete = false;
		DBAdapter db;

		File internalLoc = baseContext.getDatabasePath("worklog.db");
		// Only the direct-file branch reads this path; the email branch reads through the
		// ContentResolver instead.
		File externalLoc = new File(uriFile.getPath());

		// The same adapter is opened and closed here and reopened after the copy to run the
		// verification.
		db = new DBAdapter(baseContext);
		db.open();
		db.close();

		// The current database is copied to Work Log/worklogBackup.db before anything is
		// overwritten, and both failed-verification branches below restore from that copy. This
		// call also re-points the static file fields to the backup path. Without that copy
		// nothing is imported, since a bad file could not be undone.
		if (!backupDbToSd()) {
			return complete;
		}

		try {
			// An email attachment comes as a content URI with no usable file path, so it is
			// streamed rather than opened as a File.
			if (fromEmail) { //From email there's an InputStream we can read with the content resolver
				try (InputStream attachment = contRes.openInputStream(uriFile);
					 FileOutputStream f = new FileOutputStream(internalLoc)) {

					int read;
					// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
					// loop.
					byte[] buffer = new byte[1024];
					while ((read = attachment.read(buffer)) > 0) {
						f.write(buffer, 0, read);
					}
					f.close();

					// An exception in this block is shown but does not skip the verification
					// below, which then judges whatever bytes reached the database file.
					complete = true;
				} catch (Exception e) {
					Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error) + " 131: " + e.toString(), Toast.LENGTH_LONG).show();
				}
			} else { //If it's not from email we can use the file object directly
				// The source is opened first, so a file that can't be read leaves the database
				// untouched; opening the FileOutputStream then truncates it before transferFrom
				// copies src.size() bytes into it from position 0.
				FileChannel src = new FileInputStream(externalLoc).getChannel();
				FileChannel dst = new FileOutputStream(internalLoc).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();

				complete = true;
			}

            /*
             * Check the imported database to ensure the file is valid and imports successfully
             */
			db.open();
			// Only codes 2 and 1 count as failures; any other value keeps the imported file as the
			// live database.
			int databaseVerification = db.verifyDatabase();
            if (databaseVerification == 2) {
                // The adapter is closed before the backup is copied over the database file it had
                // open.
                db.close();
                // Reads Work Log/worklogBackup.db, the copy backupDbToSd wrote at the start of
                // this method.
                restoreBackupDbFromSd();
                complete = false;

                // With complete reset to false the caller sees the import as failed, while the
                // restored backup is back in place.
                Toast.makeText(baseContext, baseContext.getResources().getString(R.string.file_helper_invalid_db), Toast.LENGTH_LONG).show();
            } else if (databaseVerification == 1) {
                db.close();
                restoreBackupDbFromSd();
                complete = false;

                Toast.makeText(baseContext, baseContext.getResources().getString(R.string.file_helper_empty_database), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(baseContext, baseContext.getResources().getString(R.string.filehelper_import_success), Toast.LENGTH_LONG).show();
                db.close();
            }
		} catch (Exception e) {
			// Exceptions from the direct-file copy or from the verification step end up here.
			Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error) + " 112: " + e.toString(), Toast.LENGTH_LONG).show();
		}

		// True only when a copy finished and verification returned neither 1 nor 2.
		return complete;
	}
	
	/**
	 * Provides a list of file names from the external log folder which can then be selected from
	 * and imported into the internal database.
	 */
	public void fileSelector() {
		// Becomes true only once the internal database folder exists; the file list and dialog are
		// built only then.
		boolean clean = false;
		DBAdapter db;

		// Opened and closed before the folders are checked, the same way importFile does before
		// its backup.
		db = new DBAdapter(baseContext);
		db.open();
		db.close();

		try {
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {
				// Points the static fields at the live database and Work Log/worklog.db, replacing
				// whatever fileSetup set before.
				internalFile = baseContext.getDatabasePath("worklog.db");
				externalFile = new File(sd, "Work Log/worklog.db");
				externalFileFolder = new File(sd, "Work Log");
				// The database folder is created so a later copy into it has a parent directory.
				File internalFileFolder = internalFile.getParentFile();

				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(baseContext, baseContext.getResources().getString(R.string.filehelper_no_sd), Toast.LENGTH_LONG).show();
                } else {
                    externalFileFolder.mkdirs();
                }
				internalFileFolder.mkdirs();
				
				// Unlike fileSetup, success here needs only the internal folder, not an existing
				// database file.
				if (internalFileFolder.exists()) {
					clean = true;
				} else {
					Toast.makeText(baseContext, "Unable to create internal directory", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(baseContext, baseContext.getResources().getString(R.string.filehelper_no_access), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 102: " + e.toString(), Toast.LENGTH_LONG).show();
		}
		
		if (clean) {
			//Create a filter to filter on .db file types
	    	FilenameFilter efilter = new FilenameFilter() {
		        // Accepts any name containing ".db" and any directory, so both "worklogBackup.db"
		        // and subfolder names appear in the list.
		        public boolean accept(File dir, String name) {
		        	File sel = new File(dir, name);
		        	return (name.contains(FTYPE) || sel.isDirectory());
		        }
	    	};
	        
	    	//Copy over the filtered array list of files
	        if (externalFileFolder.exists()) {
		        // list returns bare names, not paths; the chosen name is joined to the Work Log
		        // folder again in fileTrans.
		        mFileList = externalFileFolder.list(efilter);
	        } else { //Avoid a null pointer exception if the directory isn't there and no files exist yet.
	        	// An empty array makes the dialog show the no-files message below instead of a
	        	// list.
	        	mFileList = new String[0];
	        }
	
	        AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
	
	        //Give user option to cancel in the event the button was pushed accidentally
	        builder.setNegativeButton(baseContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	               // Cancel only closes the dialog; no file fields are changed.
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	        });
	
	        builder.setTitle(baseContext.getResources().getString(R.string.filehelper_import_title));
	
	        //If file name list is null, create the dialog box
	        if (mFileList == null) {
	            builder.create();
	        }
	
			/* If there is at least one file, provide list view to choose from,
			 * otherwise present a message.
			 */
	        if (mFileList != null && mFileList.length > 0) {
				builder.setItems(mFileList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The choice is kept in mChosenFile, which fileTrans's Continue handler
						// uses to build the source path.
						mChosenFile = mFileList[which];
						fileTrans(mChosenFile);
					}
				});
	        } else {
	            builder.setMessage(baseContext.getResources().getString(R.string.filehelper_import_msg));
	        }
	
	
	        // Shown without waiting; the import happens later from the click handlers.
	        builder.show();
		}
	}
	
	/**
	 * Overwrites the internal database with the external database file selected.
	 * @param fileName The file name of the external database file to import.
	 */
	public void fileTrans(final String fileName) {
		//Get a warning message before proceeding to overwrite on the off chance they didn't mean to pick this option
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(baseContext);
		// A confirmation dialog; nothing is copied until Continue is pressed.
		myAlertDialog.setTitle(baseContext.getResources().getString(R.string.filehelper_import_title));
		myAlertDialog.setMessage(baseContext.getResources().getString(R.string.filehelper_overwrite_warning));
		myAlertDialog.setPositiveButton(baseContext.getResources().getString(R.string.continue_msg), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Storage is checked when Continue is pressed, not when the dialog is built.
				File sd = Environment.getExternalStorageDirectory();
				
				if (sd.canWrite()) {
					// The chosen file is copied over the live database.
					File currentDB = baseContext.getDatabasePath("worklog.db");
					// mChosenFile, set by the list dialog, names a file inside the Work Log
					// folder.
					File restoreFile = new File(sd, "Work Log//" + mChosenFile);
					try {
						// A failure here is only shown; the copy below is still attempted.
						currentDB.createNewFile();
					} catch (IOException e1) {
						Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 257: " + e1.toString(), Toast.LENGTH_LONG).show();
						e1.printStackTrace();
					}

					try {
						// No backup or verification is done on this path, so the chosen file
						// replaces the live database byte for byte.
						FileChannel src = new FileInputStream(restoreFile).getChannel();
						FileChannel dst = new FileOutputStream(currentDB).getChannel();
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();
						// The success message appears only after both channels are closed.
						Toast.makeText(baseContext, baseContext.getResources().getString(R.string.filehelper_import_success), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 280: " + e.toString(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(baseContext, baseContext.getResources().getString(R.string.filehelper_no_access), Toast.LENGTH_LONG).show();
				}
			}
		});
		// The empty handler lets the button just dismiss the dialog.
		myAlertDialog.setNegativeButton(baseContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The dialog returns at once; fileTrans does no copying itself.
		myAlertDialog.show();
	}
	
	/**
	 * Copies the internal database file to the external Work Log folder.
	 * WARNING: This overwrites the existing external database file.
	 */
	public void copyDbToSd() {
		// fileSetup points externalFile at Work Log/worklog.db, so an earlier export there is
		// replaced.
		if (fileSetup("Work Log/worklog.db")) {
			try {
				// Copies internal to external; src.size() is taken once, so the whole current file
				// is transferred from position 0.
				FileChannel src = new FileInputStream(internalFile).getChannel();
				FileChannel dst = new FileOutputStream(externalFile).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			} catch (Exception e) {
				Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+" 333: \n"+e.toString(), Toast.LENGTH_LONG).show();
			}
		} else {
			// Reached when fileSetup failed, which has already shown its own message.
			Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 288", Toast.LENGTH_LONG).show();
		}
	}

	public boolean backupDbToSd(){
		// Keep this name identical to the one in restoreBackupDbFromSd, because the two methods
		// only meet through this path. Returns true only when the copy was written.
		boolean copied = false;
		// After this call the static externalFile stays pointed at the backup file until fileSetup
		// runs again with another name.
		if (fileSetup("Work Log/worklogBackup.db")) {
			try {
				FileChannel src = new FileInputStream(internalFile).getChannel();
				FileChannel dst = new FileOutputStream(externalFile).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				// Set only after both channels are closed, so a failed close also returns false.
				copied = true;
			} catch (Exception e) {
				Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+" 333: \n"+e.toString(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 288", Toast.LENGTH_LONG).show();
		}
		return copied;
	}

	/**
	 * Same file pair as backupDbToSd with the direction reversed, so the backup is written over
	 * the live database.
	 */
	public void restoreBackupDbFromSd(){
		if (fileSetup("Work Log/worklogBackup.db")) {
			try {
				// The backup is opened before the database, so a missing backup throws before the
				// database is truncated.
				FileChannel src = new FileInputStream(externalFile).getChannel();
				FileChannel dst = new FileOutputStream(internalFile).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			} catch (Exception e) {
				Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+" 333: \n"+e.toString(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 288", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Copies the database to the Work Log folder and shares it as a file.
     */
	public void exportDB() {
		// Writes the same Work Log/worklog.db that copyDbToSd uses, then shares that copy.
		if (fileSetup("Work Log/worklog.db")) {
			// Read only for the date format in the share subject.
			SharedPreferences globalPrefs = baseContext.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
			try {
				// A failed copy is only shown; the share below still runs with whatever file is at
				// that path.
				FileChannel src = new FileInputStream(internalFile).getChannel();
				FileChannel dst = new FileOutputStream(externalFile).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			} catch (Exception e) {
				Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+" 333: \n"+e.toString(), Toast.LENGTH_LONG).show();
			}
			
			try {
		        Calendar today = Calendar.getInstance();
		        
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("file/db");
				// Subject is the localized label, today's date in the user's format, and ".db".
				share.putExtra(android.content.Intent.EXTRA_SUBJECT, baseContext.getResources().getString(R.string.log_database) + " " + MultiUse.formatDate(globalPrefs, today.getTime()) + ".db");
				share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(externalFile));
				// The chooser lets the user pick which app receives the file.
				baseContext.startActivity(Intent.createChooser(share, "Export Log Database"));
			} catch (Exception e) {
				Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+" 282: \n"+e.toString(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 288", Toast.LENGTH_LONG).show();
		}
	}
	
	public void setPassedMode(int passed) {
		// The field is static, so the value is shared by every FileHelper.
		passedMode = passed;
	}
	
	/**
	 * Column order here must match getShiftRow and the padding in getTotalsRow; each optional
	 * header ends with a comma and Notes always comes last, e.g. with only hours enabled the line
	 * is Date,Time,Hours,Notes in localized form.
	 */
	private String getColumnHeaders(SharedPreferences jobPrefs) {
		String columnHeadersLine = "";
		if (jobPrefs.getBoolean("showPaid", false))
			columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.paid) + ",";
		columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.table_date) + ",";
		// Either two columns, start and end, or one combined time column; getShiftRow and
		// getTotalsRow branch on the same setting.
		if (SettingsHelper.spreadsheetSeparateStartAndEnd(jobPrefs)) {
			columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.shift_start) + ",";
			columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.shift_end) + ",";
		} else {
			columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.table_time) + ",";
		}
        if (SettingsHelper.spreadsheetShowHours(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.table_hours) + ",";
        }
        if (SettingsHelper.spreadsheetShowBreaks(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.break_header) + ",";
        }
        // Per-shift overtime columns appear only in shift mode, and the second one only when it is
        // also enabled.
        if (SettingsHelper.isOvertimeInShiftMode(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.overtime) + ",";
	        if (SettingsHelper.isOvertimeTwoEnabled(jobPrefs)) {
	        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.overtime_two) + ",";
	        }
        }
        // Differential B is nested under A, so B never gets a column while A is off.
        if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.premium_a) + ",";
            if (jobPrefs.getBoolean("enableShiftDifferentialTwo", false)) {
            	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.premium_b) + ",";
            }
        }
        if (SettingsHelper.spreadsheetShowWages(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.wages) + ",";
        }
        if (SettingsHelper.isHolidayPayAndWagesEnabled(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.holiday_bonus) + ",";
        }
        if (SettingsHelper.spreadsheetShowExpenses(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.expenses) + ",";
        }
        if (SettingsHelper.spreadsheetShowSales(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.sales) + ",";
        }
        if (SettingsHelper.spreadsheetShowTips(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.tips) + ",";
        }
        if (SettingsHelper.spreadsheetShowMileage(jobPrefs)) {
        	columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.mileage) + ",";
        }
        columnHeadersLine = columnHeadersLine + baseContext.getResources().getText(R.string.notes);

		return columnHeadersLine;
	}
	
	/**
	 * Starts from the full paycheck total and subtracts each item that counts toward the paycheck
	 * but is hidden in the spreadsheet, e.g. a total of 500 with 80 in hidden tips prints Paycheck
	 * 420 and no tips line.
	 */
	private String getPaycheckBreakdown(ShiftTotalHelper totalsHelper, SharedPreferences jobPrefs, SharedPreferences globalPrefs) {
		String paycheckBreakdown = "";
		// Amounts in this block are appended as raw doubles, not through MultiUse money
		// formatting, so 1234.5 prints as 1234.5.
		double spreadsheetTotal = totalsHelper.paycheckTotal;

		if (SettingsHelper.isWagesEnabledAndSet(jobPrefs) && SettingsHelper.spreadsheetShowWages(jobPrefs))
			paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.base_pay) + "," + totalsHelper.basePay;
		if (SettingsHelper.isHolidayPayAndWagesEnabled(jobPrefs))
			paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.holiday_bonus) + ":," + totalsHelper.holidayAddedToPaycheck;
		if (SettingsHelper.showSalesOnPaycheck(jobPrefs)) {
			if (SettingsHelper.spreadsheetShowSales(jobPrefs)) {
				paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.sales) + ":," + totalsHelper.postCommissionSales;
			} else {
				spreadsheetTotal = spreadsheetTotal - totalsHelper.postCommissionSales;
			}
		}
		if (SettingsHelper.showTipsOnPaycheck(jobPrefs)) {
			if (SettingsHelper.spreadsheetShowTips(jobPrefs)) {
				paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.tips) + ":," + totalsHelper.totalTips;
			} else if (!SettingsHelper.spreadsheetShowTips(jobPrefs)) {
				spreadsheetTotal = spreadsheetTotal - totalsHelper.totalTips;
			}
		}
		if (SettingsHelper.bonusesEnabled(jobPrefs))
			paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.bonuses) + ":," + totalsHelper.bonusAddition;
		if (SettingsHelper.deductionsEnabled(jobPrefs))
			paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.deductions) + ":," + (-1.0 * totalsHelper.deductionAddition);
		if (SettingsHelper.showExpensesOnPaycheck(jobPrefs)) {
			if (SettingsHelper.spreadsheetShowExpenses(jobPrefs)) {
				paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.expenses) + ":," + totalsHelper.expensesTotal;
			} else {
				spreadsheetTotal = spreadsheetTotal - totalsHelper.expensesTotal;
			}
		}
		if (SettingsHelper.showMileageOnPaycheck(jobPrefs)) {
			if (SettingsHelper.spreadsheetShowMileage(jobPrefs)) {
				paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.mileage) + ":," + totalsHelper.totalMileagePay;
			} else {
				spreadsheetTotal = spreadsheetTotal - totalsHelper.totalMileagePay;
			}
		}
		
		// When no line was added the result is empty and no Paycheck line is written, even if
		// amounts were subtracted above.
		if (!paycheckBreakdown.equals("")) {
			paycheckBreakdown = paycheckBreakdown + "\n" + baseContext.getResources().getString(R.string.paycheck) + ":," + spreadsheetTotal;
			// The extra newlines leave blank rows between the totals row and this block.
			paycheckBreakdown = "\n\n" + paycheckBreakdown;
		}

		return paycheckBreakdown;
	}
	
	private String getTotalsRow(ShiftTotalHelper totalsHelper, SharedPreferences jobPrefs, SharedPreferences globalPrefs) {
		String totalsRow = "";
        // Pay-period or weekly overtime gets its own rows above the totals rather than per-shift
        // columns.
        if (SettingsHelper.isOtPayPeriodOrWeekModeEnabled(jobPrefs))
        	totalsRow = totalsRow + getOvertimeRows(totalsHelper, jobPrefs, globalPrefs);
		totalsRow = totalsRow + "\n";
		// Empty cells pad the paid and date columns so the label lines up with the time columns.
		if (jobPrefs.getBoolean("showPaid", false))
			totalsRow = totalsRow + ",";
		totalsRow = totalsRow + ",";
		if (SettingsHelper.spreadsheetSeparateStartAndEnd(jobPrefs)) {
			// With separate start and end one more empty cell moves the label under End, e.g. with
			// paid shown the row begins ,,,Totals which leaves Paid, Date and Start empty.
			totalsRow = totalsRow + "," + baseContext.getResources().getString(R.string.totals) + ",";
		} else {
			totalsRow = totalsRow + baseContext.getResources().getString(R.string.totals) + ",";
		}
        if (SettingsHelper.spreadsheetShowHours(jobPrefs)) {
        	totalsRow = totalsRow + MultiUse.formatHourstoString(jobPrefs, totalsHelper.totalNormalHours) + ",";
        }
        if (SettingsHelper.spreadsheetShowBreaks(jobPrefs)) {
        	// Breaks are stored in minutes; dividing by 60.0 gives hours, so 90 minutes becomes
        	// 1.5.
        	totalsRow = totalsRow + MultiUse.formatHourstoString(jobPrefs, (totalsHelper.breakTotal / 60.0)) + ",";
        }
        if (SettingsHelper.isOvertimeInShiftMode(jobPrefs)) {
        	totalsRow = totalsRow + MultiUse.formatHourstoString(jobPrefs, totalsHelper.otOneShiftHours) + ",";
	        if (SettingsHelper.isOvertimeTwoEnabled(jobPrefs) && SettingsHelper.isOvertimeInShiftMode(jobPrefs)) {
	        	totalsRow = totalsRow + MultiUse.formatHourstoString(jobPrefs, totalsHelper.otTwoShiftHours) + ",";
	        }
        }
        if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {
        	totalsRow = totalsRow + MultiUse.formatHourstoString(jobPrefs, totalsHelper.differentialA) + ",";
            if (jobPrefs.getBoolean("enableShiftDifferentialTwo", false)) {
            	totalsRow = totalsRow + MultiUse.formatHourstoString(jobPrefs, totalsHelper.differentialB) + ",";
            }
        }
        if (SettingsHelper.spreadsheetShowWages(jobPrefs)) {
        	// Formatting money without commas keeps a thousands separator from splitting the value
        	// across CSV cells.
        	totalsRow = totalsRow + MultiUse.formatMoneyNoComma(totalsHelper.totalShiftWages, globalPrefs) + ",";
        }
        if (SettingsHelper.isHolidayPayAndWagesEnabled(jobPrefs)) {
        	totalsRow = totalsRow + MultiUse.formatMoneyNoComma(totalsHelper.holidayAddedToPaycheck, globalPrefs) + ",";
        }
        if (SettingsHelper.spreadsheetShowExpenses(jobPrefs)) {
        	totalsRow = totalsRow + MultiUse.formatMoneyNoComma(totalsHelper.expensesTotal, globalPrefs) + ",";
        }
        if (SettingsHelper.spreadsheetShowSales(jobPrefs)) {
        	totalsRow = totalsRow + MultiUse.formatMoneyNoComma(totalsHelper.postCommissionSales, globalPrefs) + ",";
        }
        if (SettingsHelper.spreadsheetShowTips(jobPrefs)) {
        	totalsRow = totalsRow + MultiUse.formatMoneyNoComma(totalsHelper.totalTips, globalPrefs) + ",";
        }
        if (SettingsHelper.spreadsheetShowMileage(jobPrefs)) {
        	// Unlike shift rows, this row keeps its trailing comma.
        	totalsRow = totalsRow + MultiUse.formatMileage(totalsHelper.totalMiles, jobPrefs, baseContext) + ",";
        }

		return totalsRow;
	}
	
	/**
	 * Builds one row for the first overtime tier and a second for tier two, each with the same
	 * padding as the totals row so the label sits in the time or end column, hours in the next
	 * cell and wages after that.
	 */
	private String getOvertimeRows(ShiftTotalHelper totalsHelper, SharedPreferences jobPrefs, SharedPreferences globalPrefs) {
		String overtimeRow = "\n";
		
		if (jobPrefs.getBoolean("showPaid", false))
			overtimeRow = overtimeRow + ",";
		overtimeRow = overtimeRow + ",";

		String otLabel;
		// Picks the alternate overtime label when the extra setting is on; the tier two row
		// follows the same rule.
		if (SettingsHelper.isOvertimeExtraEnabled(jobPrefs)) {
			otLabel = baseContext.getResources().getString(R.string.overtime_extra) +":";
		} else {
			otLabel = baseContext.getResources().getString(R.string.overtime) +":";
		}

		if (SettingsHelper.spreadsheetSeparateStartAndEnd(jobPrefs)) {
			overtimeRow = overtimeRow + "," + otLabel + ",";
		} else {
			overtimeRow = overtimeRow + otLabel + ",";
		}
        overtimeRow = overtimeRow + MultiUse.formatHourstoString(jobPrefs, totalsHelper.otOnePeriodHours) + ",";

        if (SettingsHelper.spreadsheetShowWages(jobPrefs)) {
        	// The wages line is held as a formatted string, so it is parsed back to a number and
        	// reformatted without commas for the CSV.
        	double origAmount = MultiUse.removeMoneyFormatting(totalsHelper.otOneWagesLine, globalPrefs);
        	overtimeRow = overtimeRow + MultiUse.formatMoneyNoComma(origAmount, globalPrefs);
        }
        // The second row is added only when tier two is enabled, and starts its own line with the
        // same padding.
        if (SettingsHelper.isOvertimeTwoEnabled(jobPrefs)) {
        	overtimeRow = overtimeRow + "\n";
        	
        	if (jobPrefs.getBoolean("showPaid", false))
        		overtimeRow = overtimeRow + ",";
        	overtimeRow = overtimeRow + ",";
        	
        	String otTwoLabel;
        	if (SettingsHelper.isOvertimeExtraEnabled(jobPrefs)) {
        		otTwoLabel = baseContext.getResources().getString(R.string.overtime_two_extra) + ":";
        	} else {
        		otTwoLabel = baseContext.getResources().getString(R.string.overtime_two) + ":";
        	}

        	if (SettingsHelper.spreadsheetSeparateStartAndEnd(jobPrefs)) {
        		overtimeRow = overtimeRow + "," + otTwoLabel + ",";
        	} else {
        		overtimeRow = overtimeRow + otTwoLabel + ",";
        	}
	        overtimeRow = overtimeRow + MultiUse.formatHourstoString(jobPrefs, totalsHelper.otTwoPeriodHours) + ",";
	
	        if (SettingsHelper.spreadsheetShowWages(jobPrefs)) {
	        	double origAmount = MultiUse.removeMoneyFormatting(totalsHelper.otTwoWagesLine, globalPrefs);
	        	overtimeRow = overtimeRow + MultiUse.formatMoneyNoComma(origAmount, globalPrefs);
	        }
        }
        return overtimeRow;
	}

	private String getShiftRow(Shift shift, SharedPreferences jobPrefs, SharedPreferences globalPrefs) {
		// Each row begins with a newline so it follows the previous line; cells are appended in
		// the same order as getColumnHeaders.
		String shiftRow = "\n";

		if (jobPrefs.getBoolean("showPaid", false)) {
			// A paid shift gets the check mark; an unpaid one leaves the cell empty but still adds
			// the comma so columns stay aligned.
			if (shift.getShiftPaid() == 1)
				shiftRow = shiftRow + baseContext.getResources().getString(R.string.check_mark);
			shiftRow = shiftRow + ",";
		}

		Calendar startTime = Calendar.getInstance();
		// Times are stored in seconds; multiplying by 1000L keeps the product a long, so a value
		// like 1,700,000,000 seconds does not overflow int.
		startTime.setTimeInMillis(shift.getStartTime() * 1000L);
		// The date is quoted because a formatted date may contain commas.
		String displayDate = "\"" + MultiUse.formatDate(globalPrefs, startTime.getTime()) + "\"";
		shiftRow = shiftRow + displayDate + ",";

		Calendar endTime = Calendar.getInstance();
		endTime.setTimeInMillis(shift.getEndTime() * 1000L);

		if(SettingsHelper.spreadsheetSeparateStartAndEnd(jobPrefs)) {
			shiftRow = shiftRow + MultiUse.formatTime(globalPrefs, startTime) + "," + MultiUse.formatTime(globalPrefs, endTime) + ",";
		} else {
			// Combined mode puts "start - end" in one cell to match the single time header.
			shiftRow = shiftRow + MultiUse.formatTime(globalPrefs, startTime) + " - " + MultiUse.formatTime(globalPrefs, endTime) + ",";
		}

        if (SettingsHelper.spreadsheetShowHours(jobPrefs)) {
        	shiftRow = shiftRow + MultiUse.formatHourstoString(jobPrefs, shift.getShiftHours()) + ",";
        }
        if (SettingsHelper.spreadsheetShowBreaks(jobPrefs)) {
        	// Break length is in minutes and is shown in hours, as in the totals row.
        	shiftRow = shiftRow + MultiUse.formatHourstoString(jobPrefs, (shift.getBreakLength() / 60.0)) + ",";
        }
        if (SettingsHelper.isOvertimeInShiftMode(jobPrefs)) {
        	shiftRow = shiftRow + MultiUse.formatHourstoString(jobPrefs, shift.getOvertimeOne()) + ",";
	        if (SettingsHelper.isOvertimeTwoEnabled(jobPrefs) && SettingsHelper.isOvertimeInShiftMode(jobPrefs)) {
	        	shiftRow = shiftRow + MultiUse.formatHourstoString(jobPrefs, shift.getOvertimeTwo()) + ",";
	        }
        }
        if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {
        	shiftRow = shiftRow + MultiUse.formatHourstoString(jobPrefs, shift.getDifferentialOne()) + ",";
            if (jobPrefs.getBoolean("enableShiftDifferentialTwo", false)) {
            	shiftRow = shiftRow + MultiUse.formatHourstoString(jobPrefs, shift.getDifferentialTwo()) + ",";
            }
        }
        if (SettingsHelper.spreadsheetShowWages(jobPrefs)) {
        	shiftRow = shiftRow + MultiUse.formatMoneyNoComma(shift.getWages(), globalPrefs) + ",";
        }
        if (SettingsHelper.isHolidayPayAndWagesEnabled(jobPrefs)) {
            shiftRow = shiftRow + MultiUse.formatMoneyNoComma(shift.getHolidayExtraWages(), globalPrefs) + ",";
        }
        if (SettingsHelper.spreadsheetShowExpenses(jobPrefs)) {
        	shiftRow = shiftRow + MultiUse.formatMoneyNoComma(shift.getShiftExpenses(), globalPrefs) + ",";
        }
        if (SettingsHelper.spreadsheetShowSales(jobPrefs)) {
        	shiftRow = shiftRow + MultiUse.formatMoneyNoComma(shift.getShiftSales(), globalPrefs) + ",";
        }
        if (SettingsHelper.spreadsheetShowTips(jobPrefs)) {
        	shiftRow = shiftRow + MultiUse.formatMoneyNoComma(shift.getShiftTips(), globalPrefs) + ",";
        }
        if (SettingsHelper.spreadsheetShowMileage(jobPrefs)) {
        	// Mileage is cast to float before trailing zero decimals are dropped.
        	shiftRow = shiftRow + MultiUse.removeDecimalZero((float) (shift.getShiftMileage())) + ",";
        }
        if (SettingsHelper.spreadsheetShowNotes(jobPrefs)) {
        	// Quotes are stripped and the note wrapped in quotes, so commas stay in one cell, e.g.
        	// He said "hi", ok becomes "He said hi, ok".
        	String safeString = "\"" + shift.getNotes().replace("\"", "") + "\"";
        	shiftRow = shiftRow + safeString;
        }
		
        // Every cell before notes ends with a comma, so when the notes column is off the last
        // comma is trimmed.
        return removeLastComma(shiftRow);
	}

    /**
     * Removing the trailing comma for the last column in the shift rows to avoid a blank column.
     *
     * @param str String of a single row of data for a single shift
     * @return A string of a row of data without a trailing comma.
     */
   String removeLastComma(String str) {
       // Removes at most one comma, e.g. "a,b,," becomes "a,b,"; null and empty strings come back
       // unchanged.
       if (str != null && str.length() > 0 && str.charAt(str.length()-1)== ',') {
           str = str.substring(0, str.length()-1);
       }
       return str;
   }
	
	/**
	 * Exports the shift data in the given range as a CSV spreadsheet and offers to share it.
	 */
	public void exportCSV(long buttonStart, long buttonEnd, String orderedColumn) {
		// fileSetup is needed because the task writes into externalFileFolder, which that call
		// sets; start and end are in seconds, as the task multiplies them by 1000.
		if (fileSetup("Work Log/worklog.db")) {
			SpreadsheetGeneratorTask spreadsheetGeneratorTask = new SpreadsheetGeneratorTask(buttonStart, buttonEnd, orderedColumn);
            // The three null parameters are never read by doInBackground.
            spreadsheetGeneratorTask.execute(new Void[] { null, null, null });
		} else {
			Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+ " 129", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A non-static inner class, so it uses the outer baseContext, the static folder field and the
	 * row builders; onPreExecute and onPostExecute run on the UI thread and doInBackground on a
	 * worker thread.
	 */
	private class SpreadsheetGeneratorTask extends AsyncTask<Void, Void, File> {
    	private ProgressDialog pd;
    	private long start, end;
        private String orderedColumn;

    	SpreadsheetGeneratorTask(long buttonStart, long buttonEnd, String orderedColumn) {
    		super();
            start = buttonStart;
            end = buttonEnd;
            this.orderedColumn = orderedColumn;
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pd = new ProgressDialog(baseContext);
            pd.setMessage(baseContext.getResources().getText(R.string.processing));
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
    	}

    	@Override
    	protected File doInBackground(Void... params) {
    		DBAdapter db = new DBAdapter(baseContext);
    		// Both read the same preferences file; jobPrefs is switched below when the current job
    		// has its own file.
    		SharedPreferences jobPrefs = baseContext.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
    		SharedPreferences globalPrefs = baseContext.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);

    		db.open();
            if (db.jobsTableExist()) {
            	String jobName = db.getJobName(db.getJobTable());
            	// A job whose reference is "shifts" keeps the base preferences; any other uses a
            	// file named "lorlelix." plus its reference.
            	if (db.getJobReference(jobName).compareTo("shifts") != 0) {
            		jobPrefs = baseContext.getSharedPreferences("lorlelix."+db.getJobReference(jobName), Context.MODE_PRIVATE);
            	}
            }
            
    		// A custom name gets ".csv" appended, e.g. "March" becomes "March.csv"; an empty
    		// setting keeps the default.
    		String csvName = "Work Shifts.csv";
            if (!jobPrefs.getString("spreadsheetDefaultFileName", "").equals(""))
            	csvName = jobPrefs.getString("spreadsheetDefaultFileName", "Work Shifts") + ".csv";
            
    		File csvFile = null;
    		FileWriter fileWriter = null;
    		
            try {
                csvFile = new File(externalFileFolder, csvName);

                // FileWriter replaces any existing file of that name.
                fileWriter = new FileWriter(csvFile);
                
                //Append the optional header line and the column headers
                if (!SettingsHelper.getSpreadsheetHeader(jobPrefs).equals("")) {
                	String headerLine = SettingsHelper.getSpreadsheetHeader(jobPrefs) + "\n";
                	fileWriter.append(headerLine);
                }
                fileWriter.append(getColumnHeaders(jobPrefs));

        		//Select the shifts to use based on the user preferences
                ArrayList<Shift> shiftsArray = ShiftArrayHelper.getShiftsArray(db, start, end, orderedColumn, jobPrefs);
        		
        		// With no shifts the file holds only the header lines, with no totals or paycheck
        		// block.
        		if (shiftsArray.size() > 0) {
                    
                    //Loop through shifts
                    for (int i = 0; i < shiftsArray.size(); i++) {
                        Shift shift = shiftsArray.get(i);
                        
                        String shiftRow = getShiftRow(shift, jobPrefs, globalPrefs);
                        fileWriter.append(shiftRow);
                    }
                    Calendar startCal = Calendar.getInstance();
					// Seconds are converted to milliseconds for the Calendar range passed to
					// ShiftTotalHelper.
					startCal.setTimeInMillis(start * 1000);
					Calendar endCal = Calendar.getInstance();
					endCal.setTimeInMillis(end * 1000);
					
					//Calculate the totals
					ShiftTotalHelper totalsHelper = new ShiftTotalHelper(shiftsArray, jobPrefs, globalPrefs, db, startCal, endCal);

                    // Totals, including any period overtime rows, follow the last shift row, and
                    // the paycheck block follows the totals.
                    String totalsRow = getTotalsRow(totalsHelper, jobPrefs, globalPrefs);
                    fileWriter.append(totalsRow);
                    
                    String paycheckBreakdown = getPaycheckBreakdown(totalsHelper, jobPrefs, globalPrefs);
                    fileWriter.append(paycheckBreakdown);
                }
        		// The database is closed only after all rows are written, since the totals helper
        		// above is given the open adapter.
        		fileWriter.flush();
        		fileWriter.close();
                db.close();
            } catch (IOException e) {
            	e.printStackTrace();
                // This runs off the main thread, so the toast is posted to the activity's.
                ((Activity) baseContext).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+" 819. The filename may be invalid", Toast.LENGTH_LONG).show();
                    }
                });
                db.close();
                // No file was written, so nothing is offered to share.
                csvFile = null;
                try {
                    if (fileWriter != null) fileWriter.close();
                } catch (IOException ignored) {
                }
            }
    		// Null tells onPostExecute to show an error instead of sharing.
    		return csvFile;
    	}

    	@Override
        protected void onPostExecute(File csvFile) {
            super.onPostExecute(csvFile);
            // The progress dialog is dismissed first, whatever the result.
            if (pd!=null) {
                pd.dismiss();
            }
            
            SharedPreferences globalPrefs = baseContext.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
            // Reloaded the same way as in doInBackground, here to find the default email address.
            SharedPreferences jobPrefs = baseContext.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
            DBAdapter db = new DBAdapter(baseContext);
    		db.open();
            String jobName = null;
            Calendar tempDate = Calendar.getInstance();

    		String emailSubject;
            // Without a jobs table no job name is known, and the subject leaves it out.
            if (db.jobsTableExist()) {
            	jobName = db.getJobName(db.getJobTable());
            	if (db.getJobReference(jobName).compareTo("shifts") != 0) {
            		jobPrefs = baseContext.getSharedPreferences("lorlelix."+db.getJobReference(jobName), Context.MODE_PRIVATE);
            	}
            	
            	emailSubject = baseContext.getResources().getString(R.string.all)+" " + jobName + " "
    					+ baseContext.getResources().getString(R.string.shifts) + " " + MultiUse.formatDate(globalPrefs, tempDate.getTime());
            } else {
            	emailSubject = baseContext.getResources().getString(R.string.all)+" "
                		+ baseContext.getResources().getString(R.string.shifts) + " " + MultiUse.formatDate(globalPrefs, tempDate.getTime());
            }
    		db.close();
    		
    		// A start of 0 keeps the "all shifts" subject with today's date; any other start
    		// replaces it with the date range.
    		if (start != 0) {
    			Calendar tempStart = Calendar.getInstance();
    			tempStart.setTimeInMillis(start * 1000);
    			Calendar tempEnd = Calendar.getInstance();
    			tempEnd.setTimeInMillis(end * 1000);
    			
            	if (jobName == null) {
            		emailSubject = baseContext.getResources().getString(R.string.work_shifts) + " " + MultiUse.formatDate(globalPrefs, tempStart.getTime())
            		+ " - " + MultiUse.formatDate(globalPrefs, tempEnd.getTime());
            	} else {
            		emailSubject = jobName + " "
            		+ baseContext.getResources().getString(R.string.shifts) + " " + MultiUse.formatDate(globalPrefs, tempStart.getTime())
            		+ " - " + MultiUse.formatDate(globalPrefs, tempEnd.getTime());
            	}
            }
            
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            // The file is labeled text/csv for the receiving app.
            share.setType("text/csv");
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
            
            // A default address, when set, fills the recipient field as a one-element array.
            if (!jobPrefs.getString("spreadsheetDefaultEmail", "").equals("")) {
            	share.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{jobPrefs.getString("spreadsheetDefaultEmail", "")});
            }

            // Only a written file is attached and shared; a null file ends with an error message.
            if (csvFile != null) {
            	share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(csvFile));
            	baseContext.startActivity(Intent.createChooser(share, baseContext.getResources().getString(R.string.filehelper_export_title)));
            } else {
            	Toast.makeText(baseContext, baseContext.getResources().getString(R.string.error)+" 119", Toast.LENGTH_LONG).show();
            }
        }
    }
}
