/*
 * Opens the tapped row's file by passing its path and MIME type to
 * DownloadHistory.openDownloadItem, which shows an alert for a missing file and starts nothing if
 * no app can view the type.
 */
package com.zendelor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class DownloadHistoryItemClickListener implements AdapterView.OnItemClickListener
{
	final DownloadHistory history;

    DownloadHistoryItemClickListener(DownloadHistory downloadHistory) {
        this.history = downloadHistory;
    }
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		ListView lv = (ListView)parent;
		DownloadHistoryItem item = (DownloadHistoryItem)lv.getItemAtPosition(position);
		history.openDownloadItem(item.getFilePath(), item.getMimeType());
	}
}
