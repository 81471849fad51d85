/*
 * Context-menu action that opens a downloaded file through DownloadHistory.openDownloadItem, using
 * the path and MIME type captured when the menu was built.
 */
package com.zendelor;

import android.view.MenuItem;

class MenuOpenClickListener implements MenuItem.OnMenuItemClickListener
{
	final DownloadHistory history;

    private String m_mimeType;
	private String m_filePath;
	
	public MenuOpenClickListener(DownloadHistory downloadHistory, String filePath, String mimeType) {
        this.history = downloadHistory;
    	m_filePath = filePath;
    	m_mimeType = mimeType;
    }

	public boolean onMenuItemClick(MenuItem item) {
		// A null path or type makes the item do nothing.
		if (m_filePath != null && m_mimeType != null)
		{
			history.openDownloadItem(m_filePath, m_mimeType);
		}
		return false;
	}
}
