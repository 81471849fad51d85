/*
 * Keeps the title and URL captured when the menu was built and writes them into a fresh
 * SpeedDialData on click.
 */
package com.zendelor;

import android.app.Activity;
import android.view.MenuItem;

/**
 * List menu "add to speed dial": stores the page as a new dial; the home pages reload when the
 * list returns to the browser.
 */
class ConMenuAddToSpeedDialClickListener implements MenuItem.OnMenuItemClickListener
{
	private Activity m_activity;
	private String m_title;
	private String m_url;

	public ConMenuAddToSpeedDialClickListener(Activity activity, String title, String url)
	{
		m_activity = activity;
		m_title = title;
		m_url = url;
	}

	public boolean onMenuItemClick(MenuItem item)
	{
		// Only a non-empty result from updateSpeedDial raises the reload flag; returning false
		// leaves normal menu handling in place.
		if (SpeedDial.updateSpeedDial(m_activity, m_title, m_url, new SpeedDialData()).length() > 0)
			WebPage.setReloadExsoulHome(true);
		return false;
	}
}
