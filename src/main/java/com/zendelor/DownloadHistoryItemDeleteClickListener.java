/*
 * Deletes one history row, and optionally its file and matching media library entry, for both
 * context-menu items and the edit-mode delete button. Two flags set at construction pick the path.
 * Without file deletion only the row goes. With file deletion and confirmation, a dialog offers
 * delete-with-file, keep-file, or cancel. With file deletion and no confirmation, everything goes
 * at once. After a row is deleted, the activity's list is reloaded from the database.
 */
package com.zendelor;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

class DownloadHistoryItemDeleteClickListener
	implements MenuItem.OnMenuItemClickListener, View.OnClickListener
{
	final DownloadHistory history;

	/**
	 * When true, the downloaded file and its gallery entry are removed along with the database
	 * row.
	 */
	private boolean m_fileDelete;
	/**
	 * Only consulted when m_fileDelete is true; decides whether a dialog asks before the file is
	 * removed.
	 */
	private boolean m_shouldConfirm;
    DownloadHistoryItem m_item;

    public DownloadHistoryItemDeleteClickListener(
    		DownloadHistory downloadHistory, DownloadHistoryItem item, boolean FileDelete,
    		boolean shouldConfirm) {
        this.history = downloadHistory;
        m_item = item;
        m_fileDelete = FileDelete;
        m_shouldConfirm = shouldConfirm;
    }

    /**
	 * 指定IDのダウンロード履歴を削除する。	
	 * 
	 * 
	 */
	final void clearDownloadHistory()
	{
		// Runs on the calling UI thread; if opening the database or deleting fails, it returns
		// without reloading, so the row stays visible.
		DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(history);
		SQLiteDatabase db = null;
        try
        {
        	db = helper.getWritableDatabase();
        }
        catch (Exception e)
        {
			return;
        }

		try
		{
			// Deletes by the row's No, the same key that download broadcasts carry.
			helper.deleteDownloadHistory(db, m_item.getNo());
		}
		catch (Exception e)
		{
			db.close();
			
			return;
		}

		db.close();
		
		if (history.m_adapter != null)
		{
			// Reloads the whole table rather than removing one row, so the list matches the
			// database; skipped while the adapter does not exist.
			history.renewDownloadHistoryList();
		}

	}
	

	private void deleteDownloadHistory()
	{
		DialogInterface.OnClickListener dialogListener;
		if (!m_fileDelete)
		{
			clearDownloadHistory();
		}
		else if (m_shouldConfirm)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(history);
			dialog.setTitle(R.string.download_url_dialog_title);
			dialog.setMessage(R.string.download_url_dialog_text_with_file);
			dialogListener = new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
					clearDownloadHistory();
					// The file is deleted on its own thread while the gallery entry is removed on
					// this one; the two steps are not ordered against each other.
					Thread thread = new Thread(new Runnable()
					{
						public void run()
						{
							File file = new File(m_item.getFilePath());
							if (file.exists())
							{
								file.delete();
							}
						}});
					thread.start();
					
					removeFromGallery();
				}};
			
			dialog.setPositiveButton(R.string.ok, dialogListener);

			// Keep-file removes only the database row and leaves the file and its gallery entry in
			// place.
			dialog.setNeutralButton(R.string.download_his_keep_file_on_system, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							clearDownloadHistory();
						}});
			
			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel changes nothing; the dialog closes on its own after the click.
					return;
				}});

			dialog.create().show();

		}
		else
		{
			clearDownloadHistory();
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					File file = new File(m_item.getFilePath());
					if (file.exists())
					{
						file.delete();
					}
				}});
			thread.start();

			removeFromGallery();
		}
	
	}
	
	
	
	/**
	 * ライブラリーから削除
	 * 
	 * 
	 */
	
	final void removeFromGallery()
	{
		Cursor cursor = null;
		ContentResolver content_resolver = history.getContentResolver();
		try
		{
			// Only image and video types are looked up, matching the stored absolute path against
			// the DATA column; any other type returns without touching media.
			if (m_item.getMimeType().startsWith("image") )
			{
				cursor = content_resolver.query(
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                    new String[]{MediaStore.Images.Media._ID},
	                    MediaStore.Images.Media.DATA + " = ?",
	                    new String[]{m_item.getFilePath()},
	                    null);
			}
			else if (m_item.getMimeType().startsWith("video") )
			{
				cursor = content_resolver.query(
	                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	                    new String[]{MediaStore.Images.Media._ID},
	                    MediaStore.Images.Media.DATA + " = ?",
	                    new String[]{m_item.getFilePath()},
	                    null);
			}
			else
			{
				return;
			}
			
			// Only the first matching media row is deleted; its id is appended to the collection
			// URI, so id 42 becomes that URI followed by /42.
			if (cursor.getCount() != 0 && m_item.getMimeType().startsWith("image"))
			{
				cursor.moveToFirst();
				long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				Uri baseuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				Uri newuri = ContentUris.appendId(baseuri.buildUpon(), _id).build();
				content_resolver.delete(newuri, null , null);
			}
			else if (cursor.getCount() != 0 && m_item.getMimeType().startsWith("video"))
			{
				cursor.moveToFirst();
				long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				Uri baseuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				Uri newuri = ContentUris.appendId(baseuri.buildUpon(), _id).build();
				content_resolver.delete(newuri, null , null);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Runs on every path, including the early return for other types, where the cursor is
			// still null.
			if (cursor != null) cursor.close();
		}
		
	}

	public void onClick(View v)
	{
		deleteDownloadHistory();
	}
	
	public boolean onMenuItemClick(MenuItem item)
	{
		deleteDownloadHistory();
		// Returning false leaves further handling of the click to the menu system.
		return false;

	}
	
}
