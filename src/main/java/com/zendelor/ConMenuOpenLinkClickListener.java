/*
 * Returns the chosen URL and two tab flags to the starting activity as extras of a RESULT_OK
 * intent, then finishes this screen.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

/**
 * List menu "open": hands the URL back to the browser, which opens it in the current, a new or a
 * background tab.
 */
class ConMenuOpenLinkClickListener implements MenuItem.OnMenuItemClickListener
{
	private Activity m_activity;
	private String m_url;
	private boolean m_newWindow;
	private boolean m_background;

	public ConMenuOpenLinkClickListener(Activity activity, String url, boolean newWindow, boolean background)
	{
		m_activity = activity;
		m_url = url;
		m_newWindow = newWindow;
		m_background = background;
	}

	public boolean onMenuItemClick(MenuItem item)
	{
		Intent intent = new Intent();
		// The receiving activity reads these extras by name, so the three keys must match it
		// exactly.
		intent.putExtra("NEW_WINDOW", m_newWindow);
		intent.putExtra("BACKGROUND", m_background);
		intent.putExtra("URL_TO_LOAD", m_url);
		m_activity.setResult(Activity.RESULT_OK, intent);
		m_activity.finish();
		return false;
	}
}
