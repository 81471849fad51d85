/*
 * Context-menu action that starts a new download of the row's URL through ExsoulDownloadHelper,
 * reusing the MIME type and cd value stored with the history row.
 */
package com.zendelor;

import android.view.MenuItem;

class MenuRetryClickListener implements MenuItem.OnMenuItemClickListener
{
	final DownloadHistory history;

    private String m_url;
	private String m_mimeType;
	private String m_cd;
	
	public MenuRetryClickListener(DownloadHistory downloadHistory, String url, String mimeType, String cd) {
        this.history = downloadHistory;
    	m_url = url;
    	m_mimeType = mimeType;
    	m_cd = cd;
    }

	public boolean onMenuItemClick(MenuItem item) {
    	ExsoulDownloadHelper helper = new ExsoulDownloadHelper(history);
       	// Image types pass true as the fourth argument and every other type false; the last
       	// argument is always empty.
       	if (m_mimeType.startsWith("image"))
       	{
       		helper.start(m_url, m_mimeType, m_cd, true, "");
       	}
       	else
       	{
       		helper.start(m_url, m_mimeType, m_cd, false, "");
       	}

		return false;
	}
}
