/*
 * Applies download-manager broadcasts to the activity's adapter. A started download is read from
 * the database and inserted at the top. Finished and progress events find the row with the same No
 * and update it in place. Events without a positive No are ignored, and an event for a No not in
 * the list changes nothing.
 */
package com.zendelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadHistoryReceiver extends BroadcastReceiver
{
	final DownloadHistory history;

	DownloadHistoryReceiver(DownloadHistory downloadHistory) {
		this.history = downloadHistory;
	}

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// A missing "no" extra becomes 0 and so falls into the ignore branch below.
		int no = intent.getIntExtra("no", 0);
		if (no <= 0)
		{
			return;
		}
		DownloadHistoryListAdapter adapter = history.m_adapter;
		int listSize = adapter.getCount();
		if (action.equals("com.zendelor.downloadmanager.list_started"))
		{
			DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(history);
			DownloadHistoryItem item = helper.getDownloadHistoryItem(no);
			if (item != null)
			{
				// Inserted at index 0 to match the newest-first order of the database query.
				adapter.insert(item, 0);
				adapter.notifyDataSetChanged();
			}
		}
		else if (action.equals("com.zendelor.downloadmanager.list_finished"))
		{
			// A missing status defaults to complete, the status that shows the file size.
			int status = intent.getIntExtra("status", ExsoulDownloadManager.STATUS_COMPLETE);
			int fileSize = intent.getIntExtra("file_size", 0);

			for (int i=0; i<listSize; i++)
		 	{
		 		DownloadHistoryItem item = (DownloadHistoryItem)adapter.getItem(i);
		 		if (item.getNo() == no)
		 		{
		 			item.setStatus(status);
		 			item.setFileSize(fileSize);
		 			adapter.notifyDataSetChanged();
		 			return;
		 		}
		 	}
		}
		else if ((action.equals("com.zendelor.downloadmanager.list_progress_changed")))
		{
			int progress = intent.getIntExtra("progress", -1);
			// Zero or a missing value (default -1) is ignored, so a broadcast never sets the
			// stored progress back to 0.
			if (progress <= 0)
			{
				return;
			}
			for (int i=0; i<listSize; i++)
		 	{
		 		DownloadHistoryItem item = (DownloadHistoryItem)adapter.getItem(i);
		 		if (item.getNo() == no)
		 		{
		 			item.setProgress(progress);
		 			adapter.notifyDataSetChanged();
		 			return;
		 		}
		 	}
		}
	}

}
