/*
 * Stores logged work shifts in a local SQLite database and manages several jobs, each with its own
 * shift table listed in a jobs_reference table. A caller constructs the adapter, calls open() to
 * get a writable database, runs queries against whichever table the static DATABASE_TABLE
 * currently names, and then calls close(). Because DATABASE_TABLE is static, picking a job through
 * setJobTable and its siblings changes the target table for every adapter instance in the process
 * until it is reset. The nested helper builds the schema and adds missing columns when an older
 * database version is opened.
 */
package lorlelix.andrew.worklog;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

@SuppressWarnings({"ResultOfMethodCallIgnored", "RedundantThrows"})
public class DBAdapter {

    // Used to look up the default job name string and to open each job's settings preferences
    // file.
    private final Context context;
    private DatabaseHelper DBHelper;
    // Null until open() is called, and every query method below uses it, so open() must come
    // first.
    private SQLiteDatabase db;
    // Names the table that the shift queries target. Because it is static, every instance shares
    // it and it keeps its value between instances. It starts as "shifts", the table of the default
    // job.
    private static String DATABASE_TABLE = "shifts";

    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        DatabaseHelper(Context context)
        {
            // Database file name and schema version 8. When the stored file has a lower version,
            // the framework calls onUpgrade with that old version.
            super(context, "worklog.db", null, 8);
        }


        /**
         * Runs only for a brand-new database file and builds just the default shifts table. The
         * jobs_reference table is created later, by addNewJob.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            //create table for initial database

            db.execSQL("create table shifts (_id integer primary key autoincrement, "
                    + "start_time integer not null, end_time integer not null, "
                    + "break integer not null, hours real not null, sales real, tips real, "
                    + "notes text, overtime real, overtime_two real, holiday_pay integer, mileage real,"
                    + "expenses real, paid integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

            // Creating the table first covers a file that lacks it. If the table already exists,
            // the SQLException is swallowed and the column checks below still run.
            try {
                //create table
                db.execSQL("create table shifts (_id integer primary key autoincrement, "
                        + "start_time integer not null, end_time integer not null, "
                        + "break integer not null, hours real not null, sales real, tips real, "
                        + "notes text, overtime real, overtime_two real, holiday_pay integer, mileage real,"
                        + "expenses real, paid integer);");
            } catch (SQLException e) {
                //table already exists
            }

            //Prior to version 4, 'Overtime' column doesn't exist. Add it if needed
            if (oldVersion < 4) {
                // A failing SELECT means the column is missing, so the handler appends it.
                try {
                    db.execSQL("SELECT overtime FROM " + DATABASE_TABLE);
                } catch (SQLException e) {
                    String ALTER_TBL =
                            "ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN overtime real;";
                    db.execSQL(ALTER_TBL);
                }
            }

            // Each block runs only when the stored version is older than the change. For example,
            // upgrading from version 6 skips this block and the one above and runs only the blocks
            // for 7 and 8.
            if (oldVersion < 5) {
                try {
                    db.execSQL("SELECT overtime_two FROM " + DATABASE_TABLE);
                } catch (SQLException e) {
                    String ALTER_TBL = "ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN overtime_two real;";
                    db.execSQL(ALTER_TBL);
                }
            }

            //Add overtime_two, holiday_pay and mileage columns to every job table
            if (oldVersion < 7) {
                // The default table is upgraded first, then every table listed in jobs_reference,
                // provided that reference table exists yet.
                upgradeTable("shifts", db);
                // sqlite_master lists the database's tables, so a non-empty result means
                // jobs_reference exists.
                Cursor cursor = (db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'jobs_reference'", null));
                if(cursor != null && cursor.getCount() > 0){
                    Cursor jobs = db.query("jobs_reference", null, null, null, null, null, null);
                    while(jobs.moveToNext()) {
                        // Column 1 of jobs_reference is job_table, the real table name.
                        upgradeTable(jobs.getString(1), db);
                    }
                    jobs.close();
                }
                if (cursor != null) cursor.close();
            }

            //Add expenses and paid columns to every job table
            if (oldVersion < 8) {
                // Same pattern as the version 7 block, applied to the expenses and paid columns.
                upgradeExpensesPaid("shifts", db);
                Cursor cursor = (db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'jobs_reference'", null));
                if(cursor != null && cursor.getCount() > 0){
                    Cursor jobs = db.query("jobs_reference", null, null, null, null, null, null);
                    while(jobs.moveToNext()) {
                        upgradeExpensesPaid(jobs.getString(1), db);
                    }
                    jobs.close();
                }
                if (cursor != null) cursor.close();
            }
        }

        /**
         * An empty body leaves the schema untouched when the stored version is higher, instead of
         * the framework's default failure.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Each column is probed with a SELECT, and the SQLException from a missing column triggers
         * an ALTER TABLE that appends it. Running this on an up-to-date table therefore changes
         * nothing.
         */
        private void upgradeTable(String jobTable, SQLiteDatabase dbTemp) {
            try {
                String CHECK_TABLE = "SELECT overtime_two FROM " + jobTable + ";";
                dbTemp.rawQuery(CHECK_TABLE, null).close();
            } catch (SQLException e) {
                String ALTER_TBL = "ALTER TABLE " + jobTable + " ADD COLUMN overtime_two real;";
                dbTemp.execSQL(ALTER_TBL);
            }
            try {
                String CHECK_TABLE = "SELECT holiday_pay FROM " + jobTable;
                dbTemp.rawQuery(CHECK_TABLE, null).close();
            } catch (SQLException e) {
                String ALTER_TBL = "ALTER TABLE " + jobTable + " ADD COLUMN holiday_pay integer;";
                dbTemp.execSQL(ALTER_TBL);
            }
            try {
                String CHECK_TABLE = "SELECT mileage FROM " + jobTable;
                dbTemp.rawQuery(CHECK_TABLE, null).close();
            } catch (SQLException e) {
                String ALTER_TBL = "ALTER TABLE " + jobTable + " ADD COLUMN mileage real;";
                dbTemp.execSQL(ALTER_TBL);
            }
        }

        /**
         * Same probe-then-add pattern as upgradeTable, for the expenses and paid columns.
         */
        private void upgradeExpensesPaid(String jobTable, SQLiteDatabase dbTemp) {
            try {
                String CHECK_TABLE = "SELECT expenses FROM " + jobTable;
                dbTemp.rawQuery(CHECK_TABLE, null).close();
            } catch (SQLException e) {
                String ALTER_TBL = "ALTER TABLE " + jobTable + " ADD COLUMN expenses real;";
                dbTemp.execSQL(ALTER_TBL);
            }
            try {
                String CHECK_TABLE = "SELECT paid FROM " + jobTable;
                dbTemp.rawQuery(CHECK_TABLE, null).close();
            } catch (SQLException e) {
                String ALTER_TBL = "ALTER TABLE " + jobTable + " ADD COLUMN paid integer;";
                dbTemp.execSQL(ALTER_TBL);
            }
        }

    }

    // getWritableDatabase creates or upgrades the file on first use. Returning this lets
    // construction and opening be chained.
    public DBAdapter open() throws SQLException
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }
    // Closes the helper's database while db keeps its old reference, so open() must be called
    // again before any further query.
    public void close()
    {
        DBHelper.close();
    }

    //Add the overtime_two column to the current table if it is missing
    private void checkForColumn() {
        // Any exception from the probe is taken to mean the column is absent. The check targets
        // the currently selected job table, which could miss a column if onUpgrade never reached
        // it.
        try {
            db.rawQuery("SELECT overtime_two FROM " + DATABASE_TABLE, null).close();
        } catch (Exception e) {
            String ALTER_TBL =
                    "ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN overtime_two real;";
            db.execSQL(ALTER_TBL);
        }
    }

    boolean hasShifts(){
        // The limit of "1" fetches at most one _id, so the check stays cheap on large tables.
        Cursor cTemp = db.query(DATABASE_TABLE, new String[]{"_id"}, null, null,
                null, null, null, "1");
        boolean hasRows;
        if(cTemp.moveToFirst()){
            cTemp.close();
            hasRows = true;
        }else{
            cTemp.close();
            hasRows = false;
        }
        return hasRows;
    }

    /*
    	Find shifts between two dates ordered by a certain column
    */
    Cursor getShiftsOrdered(long minDate, long maxDate, String orderCol){
        checkForColumn();
        // BETWEEN includes both bounds. orderCol becomes the ORDER BY clause, and a null column
        // list returns every column.
        return db.query(DATABASE_TABLE, null,
                "start_time BETWEEN " + minDate + " AND " + maxDate, null,
                null, null, orderCol);
    }

    /*
        Only find a specific column in a period of time
    */
    Cursor getColumnInShiftRange(long minDate, long maxDate, String dataCol){
        checkForColumn();
        return db.query(DATABASE_TABLE, new String[]{dataCol},
                "start_time BETWEEN " + minDate + " AND " + maxDate, null,
                null, null, "start_time");
    }

    boolean isShiftBetweenRange(long minDate, long maxDate){
        checkForColumn();
        // True when at least one shift starts within the inclusive range.
        Cursor cursor1 = db.query(DATABASE_TABLE, new String [] {"_id"}, "start_time" +
                        " BETWEEN " + minDate + " AND " + maxDate, null,
                null, null, "start_time");
        boolean pass = cursor1.moveToFirst();
        cursor1.close();
        return pass;
    }


    //return shift specified by shiftID
    Cursor getShift(long shiftID)
    {
        // Returns the open cursor unpositioned, so the caller must move it and close it.
        return db.query(DATABASE_TABLE, null, "_id=" + shiftID, null,
                null, null, null, "1");
    }

    //inserts new shift
    long addShift(long start, long end, int pBreak, double hours, float sales, float tips, String notes,
                         float overtime, float overtimeTwo, int holidayPay, float mileage, float expenses, int paid)
    {
        // The column check runs first so that putting overtime_two cannot fail on an older table.
        // The return is the new row id, or -1 if the insert fails.
        checkForColumn();
        ContentValues initialValues = new ContentValues();
        initialValues.put("start_time", start);
        initialValues.put("end_time", end);
        initialValues.put("break", pBreak);
        initialValues.put("hours", hours);
        initialValues.put("sales", sales);
        initialValues.put("tips", tips);
        initialValues.put("notes", notes);
        initialValues.put("overtime", overtime);
        initialValues.put("overtime_two", overtimeTwo);
        initialValues.put("holiday_pay", holidayPay);
        initialValues.put("mileage", mileage);
        initialValues.put("expenses", expenses);
        initialValues.put("paid", paid);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //update specified shift
    long updateShift(long shiftID, long start, long end, int pBreak, double hours, float sales,
                     float tips, String notes, float overtime, float overtimeTwo, int holidayPay,
                     float mileage, float expenses, int paid)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("start_time", start);
        initialValues.put("end_time", end);
        initialValues.put("break", pBreak);
        initialValues.put("hours", hours);
        initialValues.put("sales", sales);
        initialValues.put("tips", tips);
        initialValues.put("notes", notes);
        initialValues.put("overtime", overtime);
        initialValues.put("overtime_two", overtimeTwo);
        initialValues.put("holiday_pay", holidayPay);
        initialValues.put("mileage", mileage);
        initialValues.put("expenses", expenses);
        initialValues.put("paid", paid);
        // Returns the number of rows changed, which is 0 when no shift has that id.
        return db.update(DATABASE_TABLE, initialValues, "_id=" + shiftID, null);
    }

    long setShiftPaid(long shiftID, int paid)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("paid", paid);
        return db.update(DATABASE_TABLE, initialValues, "_id=" + shiftID, null);
    }

    void setShiftPaidForRange(long rangeStart, long rangeEnd, int paidStatus)
    {
        // Each matching _id is updated one row at a time through setShiftPaid. The range includes
        // both ends because it comes from getColumnInShiftRange.
        Cursor shiftIds = getColumnInShiftRange(rangeStart, rangeEnd, "_id");
        if (shiftIds != null && shiftIds.getCount() > 0) {
            while (shiftIds.moveToNext()) {
                //noinspection SuspiciousNameCombination
                setShiftPaid(shiftIds.getInt(0), paidStatus);
            }
        }
        if (shiftIds != null) shiftIds.close();
    }

    //return total of column between two dates
    double getSumOfRange(String colName, long startDate, long endDate)
    {
        // Unlike the BETWEEN queries, this range includes startDate but excludes endDate, so
        // adjacent periods never count the same shift twice. colName is concatenated straight into
        // the SQL.
        String rawQueryVar = "SELECT SUM(" + colName + ") FROM " + DATABASE_TABLE + " WHERE " +
                "start_time" + " >= " + startDate + " AND " + "start_time" + " < " + endDate;
        Cursor cursor1 = db.rawQuery(rawQueryVar, null);
        double columnTotal = 0;

        if (cursor1.moveToFirst())
            columnTotal = cursor1.getDouble(0);
        cursor1.close();
        // Rounds to two decimals. For example, a sum of 12.345 becomes Math.round(1234.5) = 1235,
        // then 12.35.
        return (Math.round (columnTotal * 100)/100d);
    }

    //deletes log
    boolean deleteLog(long log)
    {
        // Returns true whether or not a row had that id.
        db.delete(DATABASE_TABLE, "_id = " + log, null);
        return true;
    }

    long getEarliest(){
        // Aggregates over the current job table, so the cursor holds a single row whose value is
        // read as a long.
        Cursor cTemp = db.query(DATABASE_TABLE, new String[]{"min(start_time)"},
                null, null, null, null, null);
        cTemp.moveToFirst();
        Long earliestStart = cTemp.getLong(0);
        cTemp.close();
        return earliestStart;
    }

    long getLatest(){
        Cursor cTemp = db.query(DATABASE_TABLE, new String[]{"max(end_time)"},
                null, null, null, null, null);
        cTemp.moveToFirst();
        Long latestEnd = cTemp.getLong(0);
        cTemp.close();
        return latestEnd;
    }

    //Returns number of shifts worked
    int totalNumberOfShifts()
    {
        // Counts rows in whichever table DATABASE_TABLE names at call time, which is not
        // necessarily the default table.
        String rawQueryVar = "SELECT COUNT(*) FROM " + DATABASE_TABLE;
        Cursor mCount = db.rawQuery(rawQueryVar, null);
        int count = 0;
        if (mCount != null)
        {
            mCount.moveToFirst();
            count = mCount.getInt(0);
            mCount.close();
        }
        return count;
    }

    // The real table name is generated as "job_" + (highest id + 1). On the first call, "shifts"
    // takes id 1 under the default job name, so the new job becomes "job_2".
    void addNewJob(String jobName){

        // The first job added also creates jobs_reference and registers the existing shifts table
        // as the default job, so both show up in getJobs.
        if(!jobsTableExist()){
            //Create table references to hold user jobs' table name and display name.
            db.execSQL("create table jobs_reference (_id integer primary key autoincrement, "
                    + "job_table text not null, job_name text not null);");

            //Insert initial job with the default job name
            ContentValues initialValues = new ContentValues();
            initialValues.put("job_table", "shifts");
            initialValues.put("job_name", context.getString(R.string.default_job));
            db.insert("jobs_reference", null, initialValues);
        }

        String jobReference;
        Cursor cTemp = db.query("jobs_reference", new String[]{"max( _id )"}, null, null,
                null, null, null);

        cTemp.moveToFirst();
        jobReference = "job_" + (cTemp.getLong(0) + 1); //add 1 to highest id in column
        cTemp.close();

        //add table reference to job table
        ContentValues initialValues = new ContentValues();
        // The new name is registered before its table is created with the same columns as shifts.
        initialValues.put("job_table", jobReference);
        initialValues.put("job_name", jobName);
        db.insert("jobs_reference", null, initialValues);

        //Create new table named after jobReference with columns for shift data
        db.execSQL("create table " + jobReference + " (_id integer primary key autoincrement, "
                + "start_time integer not null, end_time integer not null, "
                + "break integer not null, hours real not null, sales real, tips real, "
                + "notes text, overtime real, overtime_two real, holiday_pay integer, mileage real,"
                + "expenses real, paid integer);");
    }

    Boolean jobsTableExist() {
        // A non-empty result from sqlite_master means jobs_reference has been created.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'jobs_reference'", null);
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    Cursor getJobs(){
        return db.query("jobs_reference", null, null, null, null, null, null);
    }

    //rename user-designated name of job (does not touch actual table name)
    void updateJob(String oldJob, String newJobName){
        ContentValues initialValues = new ContentValues();
        initialValues.put("job_name", newJobName);
        // sqlEscapeString quotes the old name, and every row with that display name is renamed.
        db.update("jobs_reference", initialValues, "job_name" + "=" +
                DatabaseUtils.sqlEscapeString(oldJob), null);
    }

    //drop and delete a job log and reference
    Boolean deleteJobTable(String jobName){
        // Columns are read by index following the jobs_reference layout: 0 is _id, 1 is job_table
        // and 2 is job_name. The lookup assumes a row with that name exists.
        String p_query = "select * from jobs_reference where job_name  = ?";
        Cursor tableRef = db.rawQuery(p_query, new String [] {jobName});
        tableRef.moveToFirst();

        //get id & real table name and drop db table
        int jobRow = tableRef.getInt(0);
        db.execSQL("DROP TABLE IF EXISTS "+tableRef.getString(1));
        // Each job's settings live in the preferences file "lorlelix.<table name>".
        String prefsFile = "lorlelix." + tableRef.getString(1);

        //clear and delete job settings file
        SharedPreferences jobPrefs = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        // The settings are cleared before their XML file is deleted. The reference row is removed
        // only after its table has been dropped.
        jobPrefs.edit().clear().apply();
        File file = new File("//data//data//lorlelix.andrew.worklog//shared_prefs//"+
                prefsFile + ".xml");

        tableRef.close();

        //delete the table reference and settings file
        db.delete("jobs_reference", "_id = " + jobRow, null);

        file.delete();
        // Resets the shared table selection to the default job, whatever job was active before.
        DATABASE_TABLE = "shifts";
        return true;
    }

    //Delete main job table records
    void deleteDefaultJobRecords(){
        // Removes every row from the default table but keeps the table and its reference row.
        db.delete("shifts", null, null);
    }

    boolean doesJobExist(String jobToCheck){
        Cursor cursor;

        String p_query = "select * from jobs_reference where job_name  = ?";
        cursor = db.rawQuery(p_query, new String [] {jobToCheck});
        // Matches the display name exactly, passed as a bound argument.
        boolean exists = (cursor.getCount() > 0);
        cursor.close();

        return exists;
    }

    String getJobReference(String jobName){
        String p_query = "select * from jobs_reference where job_name  = ?";
        Cursor tableRef = db.rawQuery(p_query, new String [] {jobName});

        tableRef.moveToFirst();
        // Column 1 is job_table, the real table name.
        String jobRef = tableRef.getString(1);
        tableRef.close();

        return jobRef;
    }

    String getJobName(String jobReference){
        // Matches on the real table name and reads column 2, job_name.
        Cursor tableRef = db.query("jobs_reference", null, "job_table='" + jobReference + "'", null, null, null, null, "1");
        tableRef.moveToFirst();
        String jobName = tableRef.getString(2);
        tableRef.close();

        return jobName;
    }

    void setJobTable(String jobName){
        // Selects the job by display name, and the choice applies to every later query on any
        // adapter.
        DATABASE_TABLE = getJobReference(jobName);
    }

    void setJobTableWithReference(String jobReference){
        DATABASE_TABLE = jobReference;
    }

    String getJobTable(){
        return DATABASE_TABLE;
    }

    void setJobTableDefault(){
        DATABASE_TABLE = "shifts";
    }

    //Check for an empty table or missing columns
    int verifyDatabase(){
        // Returns 2 when either probe throws because the table or its end_time or sales column is
        // missing. It returns 1 when the table has no rows and jobs_reference does not exist yet,
        // and 0 otherwise. For example, a fresh install with an empty shifts table gives 1, but
        // once a job has been added the same empty table gives 0.
        int verified;
        try {
            Cursor rows = db.rawQuery("SELECT end_time FROM " + DATABASE_TABLE, null);
            // Only the exception matters here. The cursor from this probe is closed unread.
            db.rawQuery("SELECT sales FROM " + DATABASE_TABLE, null).close();
            if(rows.getCount() < 1) {
                rows.close();
                if(!jobsTableExist()) {
                    verified = 1;
                } else {
                    verified = 0;
                }
            } else {
                rows.close();
                verified = 0;
            }
        } catch(SQLException e) {
            verified = 2;
        }
        return verified;
    }

}
