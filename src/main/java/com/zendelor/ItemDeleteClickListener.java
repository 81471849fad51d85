/*
 * Opens BookmarkDialog in mode 3 for one bookmark's title and URL, triggered either by a tapped
 * view or by a menu item.
 */
package com.zendelor;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

class ItemDeleteClickListener implements MenuItem.OnMenuItemClickListener, View.OnClickListener
{
	private Activity m_activity;
	private ListAdapter	m_adapter;
	private String		m_title;
	private String		m_url;
		
	public ItemDeleteClickListener(Activity activity, ListAdapter adapter, String title, String url) {
		m_activity = activity;
		m_adapter = adapter;
		m_title = title;
		m_url = url;
	}
	
	private void showBookmarkDeleteDialog() {
		(new BookmarkDialog(m_activity, 3, m_adapter, m_title, m_url)).show();
	}
	
	@Override
	public void onClick(View v) {
		showBookmarkDeleteDialog();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		showBookmarkDeleteDialog();
		// Returning false lets the menu item's normal click processing go on after the dialog is
		// shown.
		return false;
	}
}
