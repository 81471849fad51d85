/*
 * Wraps one SQLite table of bookmark rows. onCreate builds the table, and the add, update, delete
 * and count methods all work on a database the caller has already opened and must close itself.
 * Each write runs one statement inside a transaction. That transaction is marked successful only
 * after the statement completes, so a thrown exception commits nothing. getBrowserBookmark is
 * separate and reads the platform browser's bookmark provider rather than this table.
 */
package com.zendelor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Locale;

/**
 * Owns the single BookmarkTable. Rows are found by title and URL; writes run in their own
 * transaction and report failure as false instead of throwing.
 */
public class BookmarkDatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "jelly_bookmark_db";

	private static final int DB_VER = 1;

	private static final Uri BROWSER_BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

	public BookmarkDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	/**
	 * The stock browser's bookmarks, columns title and url; null when the provider is missing.
	 */
	public static Cursor getBrowserBookmark(Context context) {
		// Only provider rows whose bookmark column is 1 are selected; rows flagged otherwise are
		// left out.
		return context.getContentResolver().query(BROWSER_BOOKMARKS_URI,
				new String[] { "title", "url" }, "bookmark = ?", new String[] { "1" }, null);
	}

	public boolean addBookmark(SQLiteDatabase db, int type, String belong, String title, String url) {
		ContentValues insertVal = new ContentValues();
		insertVal.put("bTitle", title);
		insertVal.put("bUrl", url);
		insertVal.put("bType", type);
		insertVal.put("bBelong", belong);

		db.beginTransaction();
		try {
			// insert signals a rejected row, for example a null value in one of the not-null
			// columns, by returning -1 rather than throwing. That case is handled here: the
			// transaction ends without being marked successful.
			if (db.insert("BookmarkTable", null, insertVal) == -1) {
				db.endTransaction();
				return false;
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			db.endTransaction();
			return false;
		}
		// Reached only after setTransactionSuccessful, so ending the transaction here commits the
		// insert.
		db.endTransaction();
		return true;
	}

	public boolean deleteBookmark(SQLiteDatabase db, String title, String url) {
		db.beginTransaction();
		try {
			// Removes every row with exactly this title and URL, whatever its type or parent;
			// matching no row still counts as success.
			db.delete("BookmarkTable", "bTitle = ? and bUrl = ?", new String[] { title, url });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			db.endTransaction();
			return false;
		}
		db.endTransaction();
		return true;
	}

	/**
	 * Returns the number of rows matching all four values, and -1 if db is null or the query fails.
	 */
	public int getBookmarkCnt(SQLiteDatabase db, int type, String belong, String title, String url) {
		int cnt = -1;

		if (db != null) {
			try {
				// One column is enough because only the row count is used; the type is bound as
				// text and compared with the integer bType column.
				Cursor cursor = db.query("BookmarkTable", new String[] { "bTitle" },
						"bType = ? and bBelong = ? and bTitle = ? and bUrl = ?",
						new String[] { String.valueOf(type), belong, title, url }, null, null, null);
				cnt = cursor.getCount();
				cursor.close();
			} catch (Exception ex) {
				cnt = -1;
			}
		}

		return cnt;
	}

	public boolean updateBookmark(SQLiteDatabase db, String oldTitle, String oldUrl, String title, String url) {
		ContentValues updateVal = new ContentValues();
		updateVal.put("bTitle", title);
		updateVal.put("bUrl", url);

		db.beginTransaction();
		try {
			// Every row matching the old title and URL takes the new pair, while bType and bBelong
			// keep their values.
			db.update("BookmarkTable", updateVal, "bTitle = ? and bUrl = ?", new String[] { oldTitle, oldUrl });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			db.endTransaction();
			return false;
		}
		db.endTransaction();
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No is the generated row key; the four bookmark columns are not null, so a missing value
		// makes addBookmark return false.
		db.execSQL("create table BookmarkTable ( No integer primary key autoincrement"
				+ ",bTitle text not null,bUrl text not null,bType integer not null,bBelong text not null)");
		db.setLocale(Locale.getDefault());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
