/*
 * Plain holder for one list row. It starts as type 0 with empty title and URL, and the setters
 * replace values without any checks.
 */
package com.zendelor;

/**
 * One row of the bookmark list: type 0 is the "add" row, type 2 a bookmark.
 */
class BookmarkItem
{
	private int m_type;
	private String m_title;
	private String m_url;

	public BookmarkItem()
	{
		m_type = 0;
		m_title = "";
		m_url = "";
	}

	public int getType()
	{
		return m_type;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getUrl()
	{
		return m_url;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public void setUrl(String url)
	{
		m_url = url;
	}
}
