/*
 * A menu-item listener that passes the stored activity, title and URL to
 * ExsoulActivity.addShortCut; returning false leaves the click unconsumed.
 */
package com.zendelor;

import android.app.Activity;
import android.view.MenuItem;

class AddShortCutClickListener implements MenuItem.OnMenuItemClickListener {

	public AddShortCutClickListener(Activity activity, String title, String url) {
		m_activity = activity;
		m_title = title;
		m_url = url;
	}

	public boolean onMenuItemClick(MenuItem item) {
        ExsoulActivity.addShortCut(m_activity, m_title, m_url);
		return false;
	}

	private Activity m_activity;
	private String m_title;
	private String m_url;
}
