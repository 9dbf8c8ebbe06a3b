/*
 * Ships a prebuilt SQLite database in assets, copies it into the app's database directory and
 * reads and writes reminders, body stats and workout history in it. The constructor checks the
 * recorded version, deletes an out-of-date file, copies the asset if no file is present, and only
 * then opens it. It opens the file through an SQLiteOpenHelper whose create and upgrade hooks do
 * nothing, so every table comes from the copied file. One instance is shared through getInstance
 * and keeps a single writable connection. Query methods print and swallow exceptions and return
 * the rows read so far.
 */
package com.altevan.fitness.homeworkout.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.altevan.fitness.homeworkout.model.BodyStats;
import com.altevan.fitness.homeworkout.model.HistoryRecord;
import com.altevan.fitness.homeworkout.model.Reminder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WorkoutDatabase {

    /**
     * Built by the first getInstance call; later calls ignore their context and name arguments.
     */
    private static WorkoutDatabase instance;
    private String packageName;
    private String databaseName;
    private String databaseDirectory;
    private String databasePath;
    private int databaseVersion;
    private Context context;
    private SQLiteDatabase database;
    private SQLiteOpenHelper openHelper;
    AppPreferences preferences;


    private WorkoutDatabase(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
        packageName = this.context.getPackageName();
        // databasePath is the file SQLiteOpenHelper opens for databaseName (getDatabasePath), so
        // the copied asset is the database that is used.
        databaseDirectory = context.getDatabasePath(databaseName).getParent();
        databasePath = databaseDirectory + "/" + this.databaseName;
        // Changing this number makes the next start delete the existing file and copy the asset
        // again, discarding rows the app has written.
        databaseVersion = 6;
        // Must run before the helper is created and opened, so the helper opens the freshly copied
        // file.
        checkDatabaseVersion(context, databaseName);
        // With empty onCreate and onUpgrade, the helper only stamps its version on the file; it
        // never creates or alters tables.
        openHelper = new SQLiteOpenHelper(context, databaseName, null, databaseVersion) {

            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            }
        };
        preferences = new AppPreferences(context);
        openDatabase();
    }

    public static WorkoutDatabase getInstance(Context poContext, String poDbName) {
        if (instance == null) {
            instance = new WorkoutDatabase(poContext, poDbName);
        }
        return instance;
    }

    private boolean fileExists(String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    // Replaces the bundled database copy when the stored version differs
    private void checkDatabaseVersion(Context poContext, String dbName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(poContext);
        if (fileExists(dbName)) {
            // db_version defaults to 1, so an existing file with no recorded version differs from
            // 6 and is deleted.
            if (pref.getInt("db_version", 1) != this.databaseVersion) {
                File dbFile = new File(this.databasePath);
                // If the delete fails, a toast is shown and the old file stays; the file then
                // still exists, so no copy is made and the stored version is left unchanged.
                if (!dbFile.delete())
                    Toast.makeText(poContext, "Can't delete", Toast.LENGTH_SHORT)
                            .show();
            }
        }
        // Checked again after the delete, so a removed or never-created file is copied from assets.
        // Its version is recorded only after a whole copy, so a failed copy is tried again on the
        // next start.
        if (!fileExists(dbName) && copyFromAssets()) {
            SharedPreferences.Editor edt = pref.edit();
            edt.putInt("db_version", this.databaseVersion);
            edt.apply();
        }
    }

    private void openDatabase() {
        database = openHelper.getWritableDatabase();
    }

    private boolean copyFromAssets() {
        try {
            // The asset is looked up under the same name as the database.
            InputStream in = context.getAssets().open(databaseName);
            File dbFile = new File(databaseDirectory);
            if (!dbFile.exists()) {
                // mkdir creates only the last directory level.
                dbFile.mkdir();
            }
            OutputStream out = new FileOutputStream(databasePath);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns no more bytes.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int insertReminder(Reminder reminder) {
        ContentValues cv = new ContentValues();
        cv.put("time", reminder.time);
        cv.put("active", reminder.enabled);
        cv.put("repeat", reminder.days);
        // insert returns the new row id, or -1 on failure, narrowed to int.
        int id = (int) database.insert("reminder", null, cv);
        return id;
    }

    public List<BodyStats> getUserStatuses() {
        List<BodyStats> stats = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery("select * from user_status", null);
            if (cursor.moveToFirst()) {
                do {
                    BodyStats stat = new BodyStats();
                    // BodyStats.id is filled from the date column, the same value saveUserStatus
                    // writes there.
                    stat.id = cursor.getInt(cursor.getColumnIndex("date"));
                    stat.weightKg = cursor.getFloat(cursor.getColumnIndex("weight"));
                    stat.heightCm = cursor.getFloat(cursor.getColumnIndex("height"));
                    stats.add(stat);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stats;
    }

    public void deleteReminder(int id) {
        // The id is placed straight into the WHERE clause; if no row matches, nothing is deleted.
        database.delete("reminder", "id = " + id, null);
    }

    public void updateReminderActive(int id, int active) {
        ContentValues cv = new ContentValues();
        cv.put("active", active);
        // Updates only the active flag, leaving time and repeat unchanged.
        database.update("reminder", cv, "id = " + id, null);
    }

    public void saveUserStatus(BodyStats stat) {
        // Keeps one row per date: any existing entry for stat.id is deleted before the insert.
        database.delete("user_status", "date =" + stat.id, null);
        ContentValues cv = new ContentValues();
        cv.put("date", stat.id);
        cv.put("weight", stat.weightKg);
        cv.put("height", stat.heightCm);
        database.insert("user_status", null, cv);
    }

    public void insertWorkout(HistoryRecord record) {
        ContentValues cv = new ContentValues();
        // The record's json is stored in the info column and startTime in the date column.
        cv.put("info", record.json);
        cv.put("calories", record.calories);
        cv.put("duration", record.duration);
        cv.put("date", record.startTime);
        database.insert("workout", null, cv);
    }


    public List<Reminder> getReminders() {
        List<Reminder> reminders = new ArrayList<>();
        try {
            // No ORDER BY is used, so rows come back in the order SQLite returns them.
            Cursor cursor = database.rawQuery("select * from reminder ", null);
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = new Reminder();
                    reminder.id = cursor.getInt(cursor.getColumnIndex("id"));
                    reminder.time = cursor.getString(cursor.getColumnIndex("time"));
                    reminder.days = cursor.getInt(cursor.getColumnIndex("repeat"));
                    reminder.enabled = cursor.getInt(cursor.getColumnIndex("active"));
                    reminders.add(reminder);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reminders;
    }

    public void updateReminder(Reminder reminder) {
        ContentValues cv = new ContentValues();
        cv.put("time", reminder.time);
        cv.put("active", reminder.enabled);
        cv.put("repeat", reminder.days);
        // Overwrites time, active and repeat of the row whose id equals reminder.id.
        database.update("reminder", cv, "id = " + reminder.id, null);
    }

    public List<HistoryRecord> getWorkouts() {
        List<HistoryRecord> workouts = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery("select * from workout", null);
            if (cursor.moveToFirst()) {
                do {
                    HistoryRecord w = new HistoryRecord();
                    w.calories = cursor.getInt(cursor.getColumnIndex("calories"));
                    w.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    w.json = cursor.getString(cursor.getColumnIndex("info"));
                    // The date column is read back as a string into startTime.
                    w.startTime = cursor.getString(cursor.getColumnIndex("date"));
                    workouts.add(w);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return workouts;
    }
}
