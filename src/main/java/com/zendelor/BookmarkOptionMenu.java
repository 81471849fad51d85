/*
 * Two-item balloon placed above the bottom bar (up is false), whose clicks go to the owning
 * Bookmark screen.
 */
package com.zendelor;

/**
 * Options balloon of the bookmark list: edit mode (checked while on) and import from the browser.
 */
class BookmarkOptionMenu extends OptionMenu
{
	Bookmark m_bookmark;

	BookmarkOptionMenu(Bookmark bookmark)
	{
		super(bookmark, false, new int[] { R.drawable.history_menu_edit, R.drawable.bookmark_menu_import },
				new int[] { R.string.bookmark_text_edit, R.string.bookmark_import });
		m_bookmark = bookmark;
	}

	@Override
	Boolean isCheckOn(int position)
	{
		// Only the first item carries a check mark, and it reflects the screen's edit mode each
		// time the list redraws.
		return (position == 0) ? Boolean.valueOf(m_bookmark.isEditMode()) : null;
	}

	@Override
	void onItemClick(int position)
	{
		if (position == 0)
			m_bookmark.OnClickEdit();
		else
			m_bookmark.onImportFromAndroid();
	}
}
