/*
 * Stores heart-rate readings, each a millisecond timestamp and a beats-per-minute value, in a
 * single SQLite table and reads them back as BpmData lists, newest first. open() must run before
 * any other call, because it creates the DatabaseHelper and the writable handle that the insert,
 * delete, fetch and copy methods use. The helper creates the table the first time the database is
 * opened. copyDB can replace the whole database file with the copy bundled in the app's assets,
 * and close() releases the helper's connection.
 */
package telvetro.toolbox.heartrate.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import telvetro.toolbox.heartrate.object.BpmData;

public class HeartrateDBAdapter {

	// Constant
	private final String TAG = this.getClass().getSimpleName();

	// Database
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "heartrate.db";
	private static String TABLE_HEART_RATE = "TABLE_HEART_RATE";

	// Table column names
	public static final String ROW_ID = "row_id";
	public static final String MILLIS = "millis";
	public static final String BPM = "bpm";
	// Table column indices
	public static final int COLUMN_ROW_ID = 0;
	public static final int COLUMN_MILLIS = 1;
	public static final int COLUMN_BPM = 2;

	// Database creation SQL statement
	private static final String CREATE_TABLE_HEART_RATE = "create table "
			+ TABLE_HEART_RATE + "(" + ROW_ID + " integer "
			+ "primary key autoincrement, " + MILLIS + " integer not null, "
			+ BPM + " integer " + "not null" + ")";

	
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mCtx;


	/**
	 * Database helper class
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_HEART_RATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
		}

		// Overwrite the database file with the copy bundled in assets
		public void copyDB() {
            Log.d(TAG, "copy " + DATABASE_NAME);
            
			File DB_PATH = mCtx.getDatabasePath(DATABASE_NAME);
			AssetManager assetManager = mCtx.getAssets();
			// Opening first makes sure the database directory and file exist, so FileOutputStream
			// can write to DB_PATH; the asset bytes then replace the file wholesale.
			getWritableDatabase();
			int length;
			try {
				InputStream input = assetManager.open(DATABASE_NAME);
				OutputStream output = new FileOutputStream(DB_PATH);
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// length bytes actually read into the 1024-byte buffer.
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.flush();
				output.close();
				input.close();
				// Closing the helper drops its connection to the overwritten file. The mDb
				// obtained in open() then refers to a closed database, so open() must be called
				// again before further queries.
				close();
			} catch (IOException e) {
				// The IOException is rethrown as an unchecked Error, so callers of copy() have no
				// checked exception to declare, but a failed copy propagates unless caught.
				throw new Error("Error copying database");
			}
		}
	}// SQLiteOpenHelper

	// constructor
	public HeartrateDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}// constructor

	// open database
	public HeartrateDBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	// close database
	public void close() {
		mDbHelper.close();
	}

	// copy
	public void copy() {
		mDbHelper.copyDB();
	}
	
	// insert heart rate row to table
	public long insertHeartrateRow(long millis, int bpm) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(MILLIS, millis);
		initialValues.put(BPM, bpm);
		// Returns the new row_id, or -1 if the insert fails, as SQLiteDatabase.insert does.
		return mDb.insert(TABLE_HEART_RATE, null, initialValues);
	}// insertHeartrateRow

	// delete heartrate row
	public boolean deleteHeartrateRow(long rowId) {
		// row_id is the primary key, so at most one row matches; true means that row existed and
		// was removed.
		return mDb.delete(TABLE_HEART_RATE, ROW_ID + " = " + rowId, null) > 0;
	}// deleteHeartrateRow
	
	// fetch all heart rate list
	public ArrayList<BpmData> fetchAllHeartrateList() {
		ArrayList<BpmData> abd = new ArrayList<BpmData>();
		// Descending millis puts the most recent reading first; an empty table yields an empty
		// list, not null.
		Cursor cursor = mDb.rawQuery("SELECT * FROM TABLE_HEART_RATE ORDER BY millis DESC", null);

		while (cursor.moveToNext()) {
			abd.add(new BpmData(cursor.getLong(COLUMN_ROW_ID), cursor
					.getLong(COLUMN_MILLIS), cursor.getInt(COLUMN_BPM)));
		}
		cursor.close();
		return abd;
	}// fetchAllHeartrateList

	// fetch from-to heart rate list
	public ArrayList<BpmData> fetchFromToHeartrateList(long from, long to) {
		ArrayList<BpmData> abd = new ArrayList<BpmData>();
		Cursor cursor = mDb
				.rawQuery(
						"SELECT * FROM TABLE_HEART_RATE WHERE millis BETWEEN " + from + " AND " + to + " ORDER BY millis DESC",
						null);

		while (cursor.moveToNext()) {
			abd.add(new BpmData(cursor.getLong(COLUMN_ROW_ID), cursor
					.getLong(COLUMN_MILLIS), cursor.getInt(COLUMN_BPM)));
		}
		cursor.close();
		return abd;
	}// fetchFromToHeartrateList

}// Main Class
