/*
 * Handles taps on bookmark list rows. A type 0 row opens BookmarkDialog in mode 1 with the title
 * and URL given at construction. A type 2 row hands its URL back to the calling activity and
 * finishes. Rows of any other type are ignored.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	// リンク用変数

	private Activity	m_activity;

	private ListAdapter	m_adapter;

	// 再保存用変数

	private String		m_titleToSave;

	private String		m_urlToSave;
	
	public ItemClickListener(Activity activity, ListAdapter adapter, String title, String url) {
		
		m_activity = activity;
		m_adapter = adapter;
		m_titleToSave = title;
		m_urlToSave = url;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView list = (ListView) parent;
		BookmarkItem item = (BookmarkItem) list.getItemAtPosition(position);
		if (item.getType() == 0) {
			(new BookmarkDialog(m_activity, 1, m_adapter, m_titleToSave, m_urlToSave)).show();
		}
		else if (item.getType() == 2) {
			
			Intent intent = new Intent();
			// The caller reads these extras from the activity result: stay in the current window
			// and load this URL.
			intent.putExtra("NEW_WINDOW", false);
			intent.putExtra("URL_TO_LOAD", item.getUrl());
			m_activity.setResult(Activity.RESULT_OK, intent);
			m_activity.finish();
		}
	}
}
