/*
 * Wraps a single SQLite table of saved timers, storing title, total seconds, remaining
 * milliseconds and alarm sound per row. Callers construct it with a Context, call open() to create
 * the helper and get a writable database, use the insert, update, delete and fetch methods, then
 * call close(). Every data method goes through the db field set by open(), so calling one before
 * open() throws NullPointerException. The fetch methods turn rows into TimerData objects by column
 * position.
 */
package telvetro.toolbox.timer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import telvetro.toolbox.timer.object.TimerData;

public class TimerDBAdapter {
	
	public static final String KEY_ROW_ID = "row_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_SECOND = "second";
	public static final String KEY_REMAIN_MILLIS = "remain_millis";
	public static final String KEY_ALARM_SOUND = "alarm_sound";
	
	/**
	 * These are column positions in CREATE TABLE order. The fetch methods use SELECT *, so these
	 * indexes hold only while the column order stays the same.
	 */
	public static final int INDEX_ROW_ID = 0;
    public static final int INDEX_TITLE = 1;
    public static final int INDEX_SECOND = 2;
    public static final int INDEX_REMAIN_MILLIS = 3;
    public static final int INDEX_ALARM_SOUND = 4;
    
	/*** about table ***/
	private String TABLE_TIMER = "TABLE_TIMER";
	
	/**
	 * Because of AUTOINCREMENT, SQLite does not reuse the id of a deleted row for a new timer.
	 */
	private final String CREATE_TABLE_TIMER = "create table " + TABLE_TIMER +
			"(row_id integer primary key autoincrement, "
			+ "title text, second integer, remain_millis integer, alarm_sound text)";
	
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Context ctx;
	
	public final String DATABASE_NAME = "timer.db";
	private final int DATABASE_VERSION = 1;
	
	private final String TAG = this.getClass().getSimpleName();
	
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			// This runs only when the database file is first created.
			db.execSQL(CREATE_TABLE_TIMER);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
		}
		
	}
	/**************** constructor ****************/
	public TimerDBAdapter(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Returns this so that construction and opening can be chained, as in new
	 * TimerDBAdapter(ctx).open().
	 */
	public TimerDBAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(ctx);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**************** insert / update / delete *****************/
	public long insertTimerRow(String title, int second, long remainMillis, String alarmSound) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_SECOND, second);
		initialValues.put(KEY_REMAIN_MILLIS, remainMillis);
		initialValues.put(KEY_ALARM_SOUND, alarmSound);
		
		// Returns the new row id, or -1 if SQLite could not insert the row.
		return db.insert(TABLE_TIMER, null, initialValues);
	}
	
	public long updateTimerRow(long rowId, String title, int second, long remainMillis, String alarmSound) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_SECOND, second);
		initialValues.put(KEY_REMAIN_MILLIS, remainMillis);
		initialValues.put(KEY_ALARM_SOUND, alarmSound);
		
		// Returns the number of rows changed, which is 0 when no row has that id.
		return db.update(TABLE_TIMER, initialValues, KEY_ROW_ID + " = " + rowId, null);
	}
	
	public boolean deleteTimerRow(long rowId) {
		// Returns true only if at least one row was removed.
		return db.delete(TABLE_TIMER, KEY_ROW_ID + " = " + rowId, null) > 0;
	}
	
	/**************** fetch *****************/
	public ArrayList<TimerData> fetchAllTimerList() {
		ArrayList<TimerData> atd = new ArrayList<TimerData>();
		
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_TIMER, null);
		// The cursor starts before the first row, so this loop visits every row, and an empty
		// table yields an empty list.
		while (c.moveToNext()) {
			atd.add(new TimerData(c.getLong(INDEX_ROW_ID),
								c.getString(INDEX_TITLE),
								c.getInt(INDEX_SECOND),
								c.getLong(INDEX_REMAIN_MILLIS),
								c.getString(INDEX_ALARM_SOUND)));
		}
		c.close();
		
		return atd;
	}
	
	public TimerData fetchTimer(long rowId) {
		// When no row matches, this default object is returned, with rowId 0 and null title and
		// sound, rather than null.
		TimerData td = new TimerData();
		
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_TIMER + " WHERE " + KEY_ROW_ID + " = " + rowId, null);
		
		if (c.moveToNext()) {
			td = new TimerData(c.getLong(INDEX_ROW_ID),
							c.getString(INDEX_TITLE),
							c.getInt(INDEX_SECOND),
							c.getLong(INDEX_REMAIN_MILLIS),
							c.getString(INDEX_ALARM_SOUND));
		}
		c.close();
		
		return td;
	}
}
