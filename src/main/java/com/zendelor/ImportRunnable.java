/*
 * Copies every row from the browser's bookmark cursor into the app's bookmark database, with type
 * 2 under the parent "ROOT". A row is added only when the helper counts no existing match for its
 * title and URL, so running the import again does not duplicate entries. The first error, or any
 * exception, stops the import and closes the database. The finally block always closes the cursor
 * and hides Bookmark's progress dialog.
 */
package com.zendelor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class ImportRunnable
	implements Runnable
{
	private Bookmark m_bookmark;
	
	public ImportRunnable( Bookmark activity )
	{
		m_bookmark = activity;
	}

	@Override
	public void run()
	{
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {

		cursor = BookmarkDatabaseHelper.getBrowserBookmark( m_bookmark );
		int title = cursor.getColumnIndex("title");
		int url = cursor.getColumnIndex("url");
		// If the cursor is empty, the first getString in the loop throws, and the outer catch ends
		// the import.
		cursor.moveToFirst();

		BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(m_bookmark);
		
		try {
			
			database = helper.getWritableDatabase();
			
		} catch (Exception e ) {
			
			// データベース取得に失敗
			return;
		}

		do {
			// A negative count means an error and stops the import; 0 means the bookmark is absent
			// and gets added; a positive count skips the row.
			int cnt = helper.getBookmarkCnt(database, 2, "ROOT",
					cursor.getString(title), cursor.getString(url));
			
			if ( cnt < 0) {
				// エラーが発生
				database.close();
				return;
			}
			
			if ( cnt == 0 ) {
				if ( !helper.addBookmark(database, 2, "ROOT", cursor
						.getString(title), cursor.getString(url)) ) {
					
					// インポートでエラーが発生	
					database.close();
					return;
				}
			}

		} while ( cursor.moveToNext() );

		database.close();

		} catch ( Exception e ) {
			// もうしゃーない	
			if ( database != null && database.isOpen() )
				database.close();
		} finally {
			if ( cursor != null )
				cursor.close();
			// Reached on every path: the early returns above and an exception in the import.
			m_bookmark.hideProgressDialog();
		}
	}	
}
