/*
 * Creates the SQLite table HistoryTable that backs the history screen and reads and writes it.
 * Each write wraps its statement in a transaction and marks it successful only after the statement
 * returns. The transaction is then ended on every path, so an exception rolls it back and the
 * method returns false. Callers open the SQLiteDatabase through this helper and close it
 * themselves.
 */
package com.zendelor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "jelly_history_db";

	/**
	 * Version passed to SQLiteOpenHelper; onCreate builds the table for this version.
	 */
	private static final int DB_VER = 1;

	public HistoryDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	/**
	 * Inserts a new row on every call, even for a URL already stored, with frequency and tab set
	 * to 0. Returns false when insert reports -1 or throws.
	 */
	public boolean addHistory(SQLiteDatabase db, String title, String url,
			String date) {
		String tableName = "HistoryTable";

		ContentValues insertVal = new ContentValues();
		insertVal.put("hFrequency", 0);
		insertVal.put("hTab", 0);
		insertVal.put("hTitle", title);
		insertVal.put("hUrl", url);
		insertVal.put("hDate", date);

		db.beginTransaction();
		try {
			if (db.insert(tableName, null, insertVal) == -1) {
				db.endTransaction();
				return false;
			}
			db.setTransactionSuccessful();
		} catch (Exception Ex) {
			db.endTransaction();
			return false;
		}
		db.endTransaction();

		return true;
	}

	public boolean clearAllHistory(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.delete("HistoryTable", "", new String[] {
			});
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;
	}

	/**
	 * Deletes every row whose title and URL both match, duplicates included.
	 */
	public boolean deleteHistory(SQLiteDatabase db, String title, String url) {
		db.beginTransaction();
		try {
			db.delete("HistoryTable",
					"hTitle = ? and hUrl = ?", new String[] {
							title, url });

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;
	}

	/**
	 * Returns the count of matching rows, or -1 when db is null or the query throws. So 0 means
	 * none are stored and -1 means the count is unknown.
	 */
	public int getHistoryCnt(SQLiteDatabase db, String title, String url) {
		int cnt = -1;

		if (db != null) {
			try {
				Cursor cursor = db.query("HistoryTable",
						new String[] { "hTitle" }, "hTitle = ? and hUrl = ?",
						new String[] { title, url }, null, null, null);
				cnt = cursor.getCount();
				cursor.close();
			} catch (Exception ex) {
				cnt = -1;
			}
		}

		return cnt;
	}

	/**
	 * No is an autoincrementing key and every other column is NOT NULL, so addHistory with a null
	 * title, URL or date fails its insert.
	 */
	private String getOnCreateString() {
		StringBuffer sb = new StringBuffer();
		sb.append("create table HistoryTable");
		sb.append(" (").append(" No integer primary key autoincrement");
		sb.append(",hFrequency integer not null");
		sb.append(",hTab integer not null");
		sb.append(",hTitle text not null");
		sb.append(",hUrl text not null");
		sb.append(",hDate text not null");
		sb.append(")");

		return sb.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getOnCreateString());
		db.setLocale(Locale.getDefault());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Sets the date on every row with this URL, whatever its title. A URL with no rows still
	 * returns true.
	 */
	public boolean updateHistory(SQLiteDatabase db, String url, String date) {
		String tableName = "HistoryTable";

		ContentValues insertVal = new ContentValues();
		insertVal.put("hDate", date);

		db.beginTransaction();
		try {
			db.update(tableName, insertVal,
					"hUrl = ?", new String[] { url });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;
	}
}
