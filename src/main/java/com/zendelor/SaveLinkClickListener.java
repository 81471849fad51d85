/*
 * Downloads the captured URL and MIME type through ExsoulDownloadHelper. The user agent is read
 * from the current WebView's settings at click time, not when the menu was built. Returning false
 * leaves normal menu handling to run.
 */
package com.zendelor;

import android.view.MenuItem;

/**
 * Link menu "save link": downloads the link with the current page's user agent.
 */
class SaveLinkClickListener implements MenuItem.OnMenuItemClickListener
{
	private ExsoulActivity m_activity;
	private String m_url;
	private String m_mimeType;
	private boolean m_isImage;

	public SaveLinkClickListener(ExsoulActivity activity, String url, String mimeType, boolean isImage)
	{
		m_activity = activity;
		m_url = url;
		m_mimeType = mimeType;
		m_isImage = isImage;
	}

	public boolean onMenuItemClick(MenuItem item)
	{
		new ExsoulDownloadHelper(m_activity).start(m_url, m_mimeType, null, m_isImage,
				m_activity.getWebPage().getCurrentWebView().getSettings().getUserAgentString());
		return false;
	}
}
