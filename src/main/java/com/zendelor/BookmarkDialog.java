/*
 * Shows a small dialog whose layout depends on the mode: delete gets a confirm-only view, while
 * add and edit get name and address fields filled from the values passed in. On OK the fields are
 * checked, and the change is written through BookmarkDatabaseHelper on a database opened within
 * onOk. The owning activity then rebuilds its list when an adapter was given. The activity must be
 * a Bookmark for that last step.
 */
package com.zendelor;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog to add, edit or delete one bookmark, numbered like SpeedDialDialog. With an adapter the
 * bookmark list it belongs to is renewed after a change.
 */
class BookmarkDialog extends Dialog {

	/**
	 * Any type other than DELETE or EDIT is handled as an add when OK is pressed.
	 */
	public static final int TYPE_ADD = 1;
	public static final int TYPE_EDIT = 2;
	public static final int TYPE_DELETE = 3;

	Activity m_activity;
	ListAdapter m_adapter;
	EditText m_nameEditText;
	EditText m_urlEditText;
	int m_type;
	String m_title;
	String m_url;

	public BookmarkDialog(Activity activity, int type, ListAdapter adapter, String title, String url) {
		super(activity);
		m_activity = activity;
		m_type = type;
		m_adapter = adapter;
		// Nulls become empty strings because these values fill the edit fields and serve as
		// selection arguments when the row is looked up for delete or update.
		m_title = (title == null) ? "" : title;
		m_url = (url == null) ? "" : url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater layoutInflater = (LayoutInflater)m_activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view;
		// Delete reuses the speed dial delete layout and wires only its OK and cancel buttons, so
		// the two edit fields stay null in that mode.
		if (m_type == TYPE_DELETE) {
			view = layoutInflater.inflate(R.layout.delete_speed_dial_dialog, null);
			setTitle(R.string.delete_bookmark);
		} else {
			view = layoutInflater.inflate(R.layout.add_edit_speed_dial_dialog, null);
			setTitle(m_type == TYPE_ADD ? R.string.add_bookmark : R.string.edit_bookmark);
			m_nameEditText = (EditText)view.findViewById(R.id.add_edit_speed_dial_dialog_name);
			m_nameEditText.setText(m_title);
			m_urlEditText = (EditText)view.findViewById(R.id.add_edit_speed_dial_dialog_address);
			m_urlEditText.setText(m_url);
			m_urlEditText.setHint(R.string.speed_dial_address_hint);
			// The soft keyboard opens together with the dialog, since typing is expected in add
			// and edit.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		((Button)view.findViewById(R.id.speed_dial_dialog_button_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOk();
			}
		});
		((Button)view.findViewById(R.id.speed_dial_dialog_button_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
	}

	/**
	 * A name or address that SpeedDial's checks refuse shows their error and keeps the dialog open.
	 * Adding a bookmark that is already stored changes nothing.
	 */
	final void onOk() {
		String title = "";
		String url = "";
		if (m_type != TYPE_DELETE) {
			title = m_nameEditText.getText().toString();
			// The trimmed address goes through getPerfectUrl before validation, so the value
			// checked and stored is that call's result, not the raw text.
			url = ExsoulActivity.getPerfectUrl(m_urlEditText.getText().toString().trim());
			if (!SpeedDial.checkName(m_activity, title) || !SpeedDial.checkLocation(m_activity, url))
				return;
		}

		// Any exception while opening or writing is caught and ignored, so the dialog still renews
		// the list and closes even when nothing was stored.
		BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(m_activity);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Delete and edit find the row by the title and URL the dialog was opened with, not by
			// the field contents. An add first counts identical root bookmarks and inserts only
			// when the count is 0; a failed count gives -1 and adds nothing.
			if (m_type == TYPE_DELETE)
				helper.deleteBookmark(db, m_title, m_url);
			else if (m_type == TYPE_EDIT)
				helper.updateBookmark(db, m_title, m_url, title, url);
			else if (helper.getBookmarkCnt(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, Bookmark.BOOKMARK_BELONG_ROOT, title, url) == 0)
				helper.addBookmark(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, Bookmark.BOOKMARK_BELONG_ROOT, title, url);
			db.close();
		} catch (Exception e) {
		}

		// The adapter only acts as a flag here; the list is renewed through the activity, which is
		// cast to Bookmark.
		if (m_adapter != null)
			((Bookmark)m_activity).renewBookmarkList((Bookmark)m_activity);
		dismiss();
	}
}
