/*
 * Creates and queries the single SQLite table of download history rows. The write methods take a
 * database the caller opened and leave it open. Each wraps its change in a transaction that is
 * marked successful only when no exception occurs. getDownloadHistoryItem opens and closes its own
 * readable database and maps one row into a DownloadHistoryItem. Failures come back as 0, false or
 * null rather than as exceptions.
 */
package com.zendelor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class DownloadHistoryDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "jelly_download_history_db";
	/**
	 * onUpgrade does nothing, so raising this number leaves the existing table as it is.
	 */
	private static final int DB_VER = 1;
	
	
	public DownloadHistoryDatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VER);
	}
	
	/**
	 * Column positions follow the index comments. getDownloadHistoryItem's SELECT leaves out No,
	 * so its indexes are one lower than these.
	 */
	private String getOnCreateString()
	{
		StringBuffer buf= new StringBuffer();
		buf.append("create table DownloadHistoryTable (");
		buf.append(" No integer primary key autoincrement");	// 0:idx
		buf.append(",dhFullPath text not null");	// 1:dhFullPath
		buf.append(",dhMimeType text not null");	// 2:dhMimeType
		buf.append(",dhCD text not null");	// 3:dhCD
		buf.append(",dhFileSize integer not null");	// 4:dhFileSize
		buf.append(",dhStatus integer not null");	// 5:dhStatus
		buf.append(",dhUrl text not null");	// 6:dhUrl
		buf.append(",dhDate text not null");	// 7:date
		buf.append(")");
		return buf.toString();
	}
	/**
	 * ダウンロード履歴追加
	 * @param aFullPath パス
	 * @param aMimeType マイムタイプ
	 * @param aCd コンテンツディスポジション
	 * @param aFileSize ファイルサイズ
	 * @param aStatus ステータス
	 * @param aUrl ダウンロードURL
	 * @param aDate ダウンロード日
	 * @return 順番
	 */
	public int addDownloadHistory(SQLiteDatabase db, String aFullPath,
			String aMimeType, String aCd, int aFileSize, int aStatus, String aUrl, String aDate) {
		ContentValues values = new ContentValues();
		values.put("dhFullPath", aFullPath);
		values.put("dhMimeType", aMimeType);
		values.put("dhCD", aCd);
		values.put("dhFileSize", aFileSize);
		// The status is stored as text, but the column's integer affinity lets SQLite keep numeric
		// text as an integer.
		values.put("dhStatus", String.valueOf(aStatus));
		values.put("dhUrl", aUrl);
		values.put("dhDate", aDate);
		db.beginTransaction();

		int retIdx = 0;
		try {
			// A failed insert returns -1 without throwing; it is turned into an exception so that MAX(No)
			// is not read from an older row.
			if (db.insert("DownloadHistoryTable", null, values) == -1)
				throw new SQLException("insert failed");
			// AUTOINCREMENT gives the new row a No larger than any earlier one, so MAX(No) inside
			// the same transaction is the inserted row's key. If anything throws, the transaction
			// rolls back and 0 is returned.
			Cursor c = db.rawQuery("SELECT MAX(No) FROM DownloadHistoryTable", null);
			c.moveToFirst();
			retIdx = c.getInt(0);
			c.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
		}
		db.endTransaction();

		return retIdx;
	}
	
	/**
	 * ダウンロード履歴を全消し
	 */
	public boolean clearAllDownloadHistory(SQLiteDatabase db)
	{
		db.beginTransaction();
		try {
			// The empty where clause adds no condition, so every row is deleted.
			db.delete("DownloadHistoryTable", "", new String[] {});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}
		
		db.endTransaction();
		return true;
	}
	
	/**
	 ** Download履歴 削除
	 */
	public boolean deleteDownloadHistory(SQLiteDatabase db, int aIdx) {
		// 戻り値
		boolean ret = true;
		
		db.beginTransaction();
		try {
			// Returns true even when no row has that No, since the deleted count is not checked.
			// updateHistory behaves the same way.
			db.delete("DownloadHistoryTable"	,"No = ?", new String[] { String.valueOf(aIdx) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}
		
		db.endTransaction();
		return ret;
	}

	/**
	 * download履歴
	 */
	public DownloadHistoryItem getDownloadHistoryItem(int aIdx) {
		DownloadHistoryItem item = new DownloadHistoryItem();
		SQLiteDatabase db;
		try {
			db = getReadableDatabase();
		}
		catch (Exception e)
		{
			return null;
		}
		StringBuilder buf = new StringBuilder();
		buf.append(" SELECT DISTINCT");
		buf.append(" dhFullPath");	// 0
		buf.append(" ,dhMimeType");	// 1
		buf.append(" ,dhCD");	// 2
		buf.append(" ,dhFileSize");	// 3
		buf.append(" ,dhStatus");	// 4
		buf.append(" ,dhUrl");	// 5
		buf.append(" ,dhDate");	// 6
		buf.append(" FROM DownloadHistoryTable WHERE");
		// The int is appended straight into the SQL. A missing row makes moveToFirst return false
		// and the following getString throw, so the catch returns null.
		buf.append(" No=").append(aIdx);
		buf.append(";");
		
		Cursor c = null;
		try {
			c = db.rawQuery(buf.toString(), null);
			c.moveToFirst();
			item.setFilePath(c.getString(0));
			item.setMimeType(c.getString(1));
			item.setCD(c.getString(2));
			item.setFileSize(c.getInt(3));
			item.setStatus(c.getInt(4));
			item.setUrl(c.getString(5));
			item.setDate(c.getString(6));
			item.setNo(aIdx);
			
			c.close();
		} catch (Exception e)
		{
			if (c != null)
				c.close();
			db.close();
			return null;
		}
		
		db.close();
		return item;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getOnCreateString());
		db.setLocale(Locale.getDefault());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// no op
	}
	
	/**
	 ** Download履歴を更新する
	 */
	public boolean updateHistory(SQLiteDatabase db,  int aIdx, int aStatus, int aFileSize) {
		// 戻り値
		boolean ret = true;
		
		ContentValues values = new ContentValues();
		// Only status and size change; every other column keeps its inserted value.
		values.put("dhStatus", aStatus);
		values.put("dhFileSize", aFileSize);

		db.beginTransaction();
		try {
			db.update("DownloadHistoryTable", values, "No = ?", new String[] { String.valueOf(aIdx) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}
		
		db.endTransaction();

		return ret;
	}
	
}
