/*
 * Shows saved browsing history as a list of distinct title and URL pairs, newest first, and hands
 * a chosen URL back to the calling activity. getHistoryList loads rows through
 * HistoryDatabaseHelper into HistoryListAdapter. renewHistoryList reloads them after a single
 * delete or a clear-all. Clear-all runs on a single-thread executor while a spinner shows. The
 * worker then posts back through the Handler made in onCreate, which reloads the list and
 * dismisses the spinner on the UI thread. Edit mode is a flag the adapter reads on each row bind
 * to show or hide the per-row delete buttons.
 */
package com.zendelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class History extends Activity {

	/**
	 * Made in onCreate on the UI thread, so Runnables posted here run there; the background worker
	 * uses it for anything that touches views.
	 */
	private Handler m_guiThreadHandler;
	/**
	 * One worker thread, so clear-all requests run one after another in the order they were
	 * submitted.
	 */
	private ExecutorService m_execService;
	ProgressDialog m_progressDlg;

	private HistoryListAdapter m_adapter;

	HistoryOptionMenu mOptionMenu;

	/**
	 * Read by HistoryListAdapter.getView each time a row is bound, so a change shows on the next
	 * redraw without rebuilding the adapter.
	 */
	boolean m_showEditflg;

	public History() {
	}

	/**
	 * Deletes the history rows over its own connection and can run on any thread. Failures to open
	 * or clear are swallowed, so the caller gets no signal. The database is closed on both the
	 * success path and the clear-failure path.
	 */
	public static void clearAllHistory(Context context) {
		SQLiteDatabase database;

		try {
			HistoryDatabaseHelper helper = new HistoryDatabaseHelper(context);

			try {
				database = helper.getWritableDatabase();
			} catch (Exception ex) {
				return;
			}

			try {
				helper.clearAllHistory(database);
			} catch (Exception ex) {
				database.close();
				return;
			}

			database.close();

		} catch (Exception ex) {

		}

	}

	/**
	 * Binds the first history load to the list view. A tap returns the URL to the caller, and a
	 * long press opens the menu built in onCreateContextMenu.
	 */
	private void initListView() {
		m_adapter = new HistoryListAdapter(this, getHistoryList(),
				m_showEditflg);

		ListView lView = (ListView) findViewById(R.id.history_listview);
		lView.setAdapter(m_adapter);
		lView.setOnItemClickListener(new HistoryItemClickListener());

		// Context Menu settting
		lView.setOnCreateContextMenuListener(this);

		lView.setLongClickable(true);
		registerForContextMenu(lView);
	}

	/**
	 * Only a redraw is needed, not a reload, because rows read the flag when they are bound.
	 */
	public void OnClickEdit() {
		m_showEditflg = !m_showEditflg;
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Returns null instead of an empty list when the database cannot be opened or the query
	 * throws; renewHistoryList then keeps the current rows.
	 */
	public ArrayList getHistoryList() {
		int listSize = 1000;
		int maxCount = 999;

		ArrayList<HistoryItem> itemList = new ArrayList<HistoryItem>(listSize);
		HistoryDatabaseHelper helper = new HistoryDatabaseHelper(this);

		SQLiteDatabase database;
		try {
			database = helper.getReadableDatabase();
		} catch (Exception ex) {
			return null;
		}

		// DISTINCT folds repeat visits to the same title and URL into one row. The limit of 999 is
		// below listSize, so the cap below never trims results. hDate is a text column, so the
		// ordering is by string comparison.
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT DISTINCT")
				.append(" hTitle")
				.append(" ,hUrl")
				.append(" FROM HistoryTable")
				.append(" order by hDate"
						+ " desc limit " + maxCount + ";");

		try {
			Cursor cursor = database.rawQuery(sb.toString(), null);

			// The loop reads reqSize rows from here on; with zero rows its body never runs and an
			// empty list comes back.
			cursor.moveToFirst();

			int reqSize = cursor.getCount();

			if (reqSize > listSize)
				reqSize = listSize;

			for (int i = 0; i < reqSize; i++) {
				HistoryItem item = new HistoryItem();
				item.setTitle(cursor.getString(0));
				item.setUrl(cursor.getString(1));

				itemList.add(item);
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception ex) {
			database.close();
			return null;
		}

		database.close();

		return itemList;
	}

	/**
	 * Called from the executor thread. Both steps are posted so they run on the UI thread, and the
	 * list is reloaded before the spinner goes away.
	 */
	public void hideProgressDialog() {
		m_guiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				renewHistoryList();

				if (m_progressDlg != null) {
					m_progressDlg.dismiss();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A clear-all still running finishes on the executor, which then ends; its spinner goes now.
		m_progressDlg.dismiss();
		m_execService.shutdown();
	}

	public boolean isEditMode() {
		return m_showEditflg;
	}

	/**
	 * The spinner is shown before submitting so it covers the whole background delete, and it
	 * stays up until the reloaded list is in place.
	 */
	public void onClearAll() {
		m_progressDlg.show();

		m_execService.submit(new Runnable() {
			@Override
			public void run() {
				clearAllHistory(History.this);
				hideProgressDialog();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.jelly_history);

		m_showEditflg = false;

		// The executor, handler and dialog exist before initListView and before any listener can
		// reach onClearAll or hideProgressDialog.
		m_execService = Executors.newSingleThreadExecutor();
		m_guiThreadHandler = new Handler();

		m_progressDlg = new ProgressDialog(History.this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDlg.setMessage(getText(R.string.progress_wait));

		// init History List
		initListView();

		// init Option Menu
		mOptionMenu = new HistoryOptionMenu(this);

		// set option button
		ImageView edit = (ImageView) findViewById(R.id.history_options_button);
		int padding = Utility.getPixel(4);
		edit.setPadding(0, padding, 0, padding);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOptionMenu.show();
			}
		});

		// set Back button
		ImageView b = (ImageView) findViewById(R.id.history_backbutton);
		padding = Utility.getPixel(5);
		b.setPadding(0, padding, 0, padding);
		b.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The long-pressed position maps to the HistoryItem the adapter shows, so every entry
		// below acts on that row's title and URL.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		ListView listview = (ListView) v;
		HistoryItem item = (HistoryItem) listview
				.getItemAtPosition(info.position);

		menu.setHeaderTitle(item.getTitle());
		// The three open entries differ only in the two boolean flags passed to
		// ConMenuOpenLinkClickListener.
		menu.add(getText(R.string.bookmark_context_open)).setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(this, item.getUrl(), false, false));

		menu.add(getText(R.string.menu_addto_subwindow)).setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(this, item.getUrl(), true, false));

		menu.add(getText(R.string.menu_addto_subwindow_background)).setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(this, item.getUrl(), true, true));

		menu.add(getText(R.string.menu_addto_bookmark)).setOnMenuItemClickListener(new AddBookmarkClickListener(item.getTitle(), item.getUrl()));

		menu.add(getText(R.string.bookmark_context_addshortcut)).setOnMenuItemClickListener(new AddShortCutClickListener(this, item.getTitle(), item.getUrl()));

		menu.add(getText(R.string.bookmark_context_sharelink)).setOnMenuItemClickListener(new ShareLinkClickListener(this, item.getTitle(), item.getUrl()));

		menu.add(getText(R.string.bookmark_context_copyurl)).setOnMenuItemClickListener(new CopyLinkClickListener(this, item.getUrl()));

		// Given the activity's adapter, so the list reloads after the row is removed.
		menu.add(getText(R.string.history_context_delete)).setOnMenuItemClickListener(new HistoryItemDeleteClickListener(m_adapter, item.getTitle(), item.getUrl()));

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller receives RESULT_CANCELED and no URL. Both
		// handled keys return true to consume the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			mOptionMenu.show();

		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * Refills the existing adapter in place, so the ListView keeps the same adapter. When the load
	 * returns null, the current rows stay as they are.
	 */
	public void renewHistoryList() {
		ArrayList itemList = getHistoryList();
		if (itemList != null) {
			m_adapter.clear();
			for (int i = 0, j = itemList.size(); i < j; i++) {
				m_adapter.add(itemList.get(i));
			}
			m_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens BookmarkDialog prefilled with the row's title and URL; returning false lets the usual
	 * menu handling go on.
	 */
	class AddBookmarkClickListener implements MenuItem.OnMenuItemClickListener {
		private String m_title;
		private String m_url;

		public AddBookmarkClickListener(String title, String url) {
			m_title = title;
			m_url = url;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			BookmarkDialog dlg = new BookmarkDialog(History.this,
					1, null, m_title, m_url);
			dlg.show();
			return false;
		}
	}

	/**
	 * Only the title and URL are filled from the history query; tab, frequency and date keep their
	 * defaults of 0 and an empty string.
	 */
	class HistoryItem {
		private int m_tab;

		private String m_title;
		private String m_url;
		private String m_date;
		private int m_frequency;

		public HistoryItem() {
			m_frequency = 0;
			m_tab = 0;

			m_title = "";
			m_url = "";
			m_date = "";
		}

		public String getDate() {
			return m_date;
		}

		public int getFrequency() {
			return m_frequency;
		}

		public int getTab() {
			return m_tab;
		}

		public String getTitle() {
			return m_title;
		}

		public String getUrl() {
			return m_url;
		}

		public void setDate(String date) {
			m_date = date;
		}

		public void setFrequency(int frequency) {
			m_frequency = frequency;
		}

		public void setTab(int tab) {
			this.m_tab = tab;
		}

		public void setTitle(String title) {
			m_title = title;
		}

		public void setUrl(String url) {
			m_url = url;
		}
	}

	class HistoryItemClickListener implements AdapterView.OnItemClickListener {

		HistoryItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listview = (ListView) parent;
			HistoryItem item = (HistoryItem) listview.getItemAtPosition(position);

			Intent intent = new Intent();
			intent.putExtra("NEW_WINDOW", false);
			intent.putExtra("URL_TO_LOAD", item.getUrl());

			History.this.setResult(Activity.RESULT_OK, intent);
			History.this.finish();
		}
	}

	/**
	 * Serves both the context-menu delete and the per-row delete button shown in edit mode.
	 */
	class HistoryItemDeleteClickListener implements MenuItem.OnMenuItemClickListener, View.OnClickListener {
		private HistoryListAdapter m_adapter;

		private String m_title;
		private String m_url;

		public HistoryItemDeleteClickListener(HistoryListAdapter adapter,
				String title, String url) {
			m_adapter = adapter;
			m_title = title;
			m_url = url;
		}

		/**
		 * Removes every stored row matching both the title and the URL, so all visits to that pair
		 * go at once, then reloads the list on the calling UI thread. If opening or deleting
		 * fails, it returns without a refresh.
		 */
		private void deleteHistory() {
			HistoryDatabaseHelper helper = new HistoryDatabaseHelper(History.this);

			SQLiteDatabase database;
			try {
				database = helper.getWritableDatabase();
			} catch (Exception ex) {
				return;
			}

			try {
				helper.deleteHistory(database, m_title, m_url);
			} catch (Exception ex) {
				database.close();
				return;
			}

			database.close();

			if (m_adapter != null) {
				renewHistoryList();
			}

		}

		@Override
		public void onClick(View v) {
			deleteHistory();
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			deleteHistory();
			return false;
		}

	}

	/**
	 * Each row shows a fixed icon, the title and the URL. Edit mode is read from the outer
	 * activity's flag, not kept here.
	 */
	class HistoryListAdapter extends ArrayAdapter {

		private LayoutInflater mInflater = null;

		public HistoryListAdapter(Activity a, ArrayList objects, boolean showflg) {
			super(a, 0, objects);
			mInflater = (LayoutInflater) a
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Reuses a recycled row view and inflates a new one only when none is supplied.
			if (view == null) {
				view = mInflater.inflate(R.layout.jelly_history_row, null);
			}

			HistoryItem entry = (HistoryItem) getItem(position);

			if (entry != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.history_icon_view);
				imageView.setImageResource(R.drawable.icon_book);

				TextView t = (TextView) view
						.findViewById(R.id.history_list_title_view);
				t.setText(entry.getTitle());

				t = (TextView) view.findViewById(R.id.history_list_url_view);
				t.setText(entry.getUrl());

				// show del_btn
				imageView = (ImageView) view.findViewById(R.id.history_del_btn_view);

				// A fresh delete listener is attached on every bind because a recycled view may
				// now show a different entry.
				if (!m_showEditflg) {
					imageView.setVisibility(View.GONE);

				} else {
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(new HistoryItemDeleteClickListener(this, entry
							.getTitle(), entry.getUrl()));
				}
			}

			return view;
		}
	}
}
