/*
 * Stores stopwatch records in a single SQLite table whose rows hold total, start, end and lap
 * times in milliseconds. open creates the DatabaseHelper and a writable handle that the insert,
 * delete and fetch methods all use, so it must be called before them; close releases the handle.
 * fetchAllStopwatchList reads rows back by column position into StopwatchData objects.
 */
package telvetro.toolbox.stopwatch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import telvetro.toolbox.stopwatch.object.StopwatchData;

public class StopwatchDBAdapter {
    
    public static final String KEY_ROW_ID           = "row_id";
    public static final String KEY_TOTAL_MILLIS     = "total_millis";
    public static final String KEY_START_MILLIS     = "start_millis";
    public static final String KEY_END_MILLIS       = "end_millis";
    public static final String KEY_LAP_MILLIS       = "lap_millis";
    /**
     * These positions follow the column order in CREATE_TABLE_STOPWATCH, which SELECT * returns;
     * changing one means changing the other.
     */
    public static final int    INDEX_ROW_ID         = 0;
    public static final int    INDEX_TOTAL_MILLIS   = 1;
    public static final int    INDEX_START_MILLIS   = 2;
    public static final int    INDEX_END_MILLIS     = 3;
    public static final int    INDEX_LAP_MILLIS     = 4;
    
    private String TABLE_STOPWATCH = "TABLE_STOPWATCH";
    
    /**
     * row_id is an autoincrement key, so SQLite tracks its last value in sqlite_sequence.
     */
    private final String CREATE_TABLE_STOPWATCH =
        "create table " + TABLE_STOPWATCH
        + "("
        + KEY_ROW_ID        + " integer primary key autoincrement, "
        + KEY_TOTAL_MILLIS  + " integer, "
        + KEY_START_MILLIS  + " integer, "
        + KEY_END_MILLIS    + " integer, "
        + KEY_LAP_MILLIS    + " integer"
        + ")";
    
    public final String DATABASE_NAME = "stopwatch.db";
    private final int   DATABASE_VERSION = 1;
    
    private final String TAG = getClass().getSimpleName();
    
    private Context ctx;
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    
    // constructor
    public StopwatchDBAdapter(Context ctx) {
        this.ctx = ctx; }
    
    // open the database
    public StopwatchDBAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(ctx);
        // The first time this runs, getWritableDatabase creates the file and runs
        // DatabaseHelper.onCreate.
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    // close the database
    public void close() { dbHelper.close(); }
    
    public long insertStopwatchRow(long totalMillis, long startMillis, long endMillis, long lapMillis) {
        ContentValues values = new ContentValues();
        values.put(KEY_TOTAL_MILLIS, totalMillis);
        values.put(KEY_START_MILLIS, startMillis);
        values.put(KEY_END_MILLIS,   endMillis);
        values.put(KEY_LAP_MILLIS,   lapMillis);
        // Returns the new row's id, or -1 if the insert failed.
        return db.insert(TABLE_STOPWATCH, null, values);
    }
    
    public void deleteAllStopwatchRow() {
        db.execSQL("delete from "+TABLE_STOPWATCH);
        // Removing this table's sqlite_sequence entry resets the autoincrement counter, so the
        // next inserted row gets row_id 1 again.
        db.execSQL("delete from sqlite_sequence where name = '"+TABLE_STOPWATCH+"'");
    }
    
    public ArrayList<StopwatchData> fetchAllStopwatchList() {
        ArrayList<StopwatchData> aSD = new ArrayList<StopwatchData>();
        Cursor c = db.rawQuery("SELECT * FROM TABLE_STOPWATCH", null);
        while(c.moveToNext())
            aSD.add(new StopwatchData(c.getLong(INDEX_TOTAL_MILLIS), c.getLong(INDEX_START_MILLIS), c.getLong(INDEX_END_MILLIS), c.getLong(INDEX_LAP_MILLIS)));
        c.close();
        return aSD;
    }
    
    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION); }

        @Override public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_STOPWATCH); }

        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade only logs; it runs no SQL.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }
    }
}
