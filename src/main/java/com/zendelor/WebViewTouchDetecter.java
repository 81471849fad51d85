/*
 * Keeps one process-wide instance, created lazily under the class lock, that holds the tab strip
 * menu given through setViewChangeMenu.
 */
package com.zendelor;

/**
 * Told of every touch on a page (TitleBarWebView.onTouchEvent): the tab strip closes when the page
 * is touched.
 */
class WebViewTouchDetecter
{
	private static WebViewTouchDetecter m_instance;
	private ViewChangeMenu m_viewChangeMenu;

	public static synchronized WebViewTouchDetecter getInstance()
	{
		if (m_instance == null)
			m_instance = new WebViewTouchDetecter();
		return m_instance;
	}

	public void setViewChangeMenu(ViewChangeMenu viewChangeMenu)
	{
		m_viewChangeMenu = viewChangeMenu;
	}

	public void updateVireChangeMenuVisibility()
	{
		// Acts only when a menu is set and showing, so touches before setViewChangeMenu, or with
		// the strip closed, do nothing.
		if (m_viewChangeMenu != null && m_viewChangeMenu.isViewChangeMenuVisible())
			m_viewChangeMenu.showViewChangeMenu(1, false, true);
	}
}
