/*
 * Copies the stored URL through the older text ClipboardManager; a null URL leaves the clipboard
 * unchanged, and the click always returns false.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.MenuItem;

/**
 * Menu action that puts one link on the clipboard.
 */
class CopyLinkClickListener implements MenuItem.OnMenuItemClickListener
{
	private Activity m_activity;
	private String m_url;

	public CopyLinkClickListener(Activity activity, String url)
	{
		m_activity = activity;
		m_url = url;
	}

	public boolean onMenuItemClick(MenuItem item)
	{
		ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (m_url != null)
			clipboard.setText(m_url);
		return false;
	}
}
