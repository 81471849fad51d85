/*
 * Builds a horizontal bar of four equal-width image buttons in the constructor, and
 * addFullScreenFooterMenu pins it to the bottom of the main layout. renewFooterMenu sets the back
 * and forward icons and their enabled state from a WebView's history. setOnClickListener routes
 * all four buttons through one listener that acts on the given WebPage's current view.
 * setVisibility shows the bar only while the activity is in full screen. setOnClickListener must
 * be called before the buttons do anything.
 */
package com.zendelor;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The footer shown in full screen: back, forward, the tab strip and leaving full screen. It starts
 * hidden and shows only while the activity is in full screen.
 */
public class FullScreenFooterMenu
{
	ExsoulActivity				m_activity;
	private LinearLayout		m_footerMenuLayout;
	ImageButton					m_backButton;
	ImageButton					m_forwardButton;
	ImageButton					m_pagerButton;
	ImageButton					m_exitButton;

	public FullScreenFooterMenu(ExsoulActivity activity)
	{
		m_activity = activity;
		m_footerMenuLayout = new LinearLayout(activity);
		m_footerMenuLayout.setBackgroundResource(R.drawable.footer_bg);
		m_footerMenuLayout.setGravity(Gravity.CENTER_VERTICAL);

		// Back and forward start with their disabled icons until renewFooterMenu sees a page.
		m_backButton = FooterMenu.getFooterButton(activity, R.drawable.footer_back_disabled);
		m_forwardButton = FooterMenu.getFooterButton(activity, R.drawable.footer_forward_disabled);
		m_pagerButton = FooterMenu.getFooterButton(activity, R.drawable.footer_pager);
		m_exitButton = FooterMenu.getFooterButton(activity, R.drawable.footer_exit_full_screen);

		int height = Utility.getPixel(FooterMenu.FOOTER_MENU_BUTTON_HEIGHT);
		// Width 0 with weight 1 splits the bar into four equal parts, all at the footer's button
		// height.
		m_footerMenuLayout.addView(m_backButton, Utility.layoutParams(0, height, 1.0f));
		m_footerMenuLayout.addView(m_forwardButton, Utility.layoutParams(0, height, 1.0f));
		m_footerMenuLayout.addView(m_pagerButton, Utility.layoutParams(0, height, 1.0f));
		m_footerMenuLayout.addView(m_exitButton, Utility.layoutParams(0, height, 1.0f));
		// Hidden until setVisibility(true) is called while in full screen.
		m_footerMenuLayout.setVisibility(View.GONE);
	}

	public void addFullScreenFooterMenu(RelativeLayout mainLayout)
	{
		mainLayout.addView(m_footerMenuLayout, Utility.layoutParamsR(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	public void bringToFront()
	{
		m_footerMenuLayout.bringToFront();
	}

	/**
	 * Back and forward get the same three states as in FooterMenu: more than one step, one step,
	 * none.
	 */
	public void renewFooterMenu(WebView webView)
	{
		// canGoBackOrForward(-2) is true only with at least two steps back. With exactly one step
		// only canGoBack holds, so the single-step icon is chosen.
		if (webView.canGoBackOrForward(-2))
			m_backButton.setImageResource(R.drawable.footer_back_more);
		else if (webView.canGoBack())
			m_backButton.setImageResource(R.drawable.footer_back_one);
		else
			m_backButton.setImageResource(R.drawable.footer_back_disabled);
		// Enabled state follows canGoBack alone, so the button is disabled only when no step back
		// exists.
		m_backButton.setEnabled(webView.canGoBack());

		// Mirrors the back logic with +2 for two or more steps forward.
		if (webView.canGoBackOrForward(2))
			m_forwardButton.setImageResource(R.drawable.footer_forward_more);
		else if (webView.canGoForward())
			m_forwardButton.setImageResource(R.drawable.footer_forward_one);
		else
			m_forwardButton.setImageResource(R.drawable.footer_forward_disabled);
		m_forwardButton.setEnabled(webView.canGoForward());
	}

	public void setOnClickListener(final WebPage webPage, final ViewChangeMenu viewChangeMenu)
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The clicked view is compared by identity to tell the four buttons apart.
				if (m_backButton == v)
				{
					// Checked again at click time, because history may have changed since the
					// icons were last renewed.
					if (webPage.getCurrentWebView().canGoBack())
						webPage.getCurrentWebView().goBack();
				}
				else if (m_forwardButton == v)
				{
					if (webPage.getCurrentWebView().canGoForward())
						webPage.getCurrentWebView().goForward();
				}
				else if (m_pagerButton == v)
				{
					// When the tab strip is visible it is called with false. Otherwise it is first
					// raised, so it draws over this footer, then called with true at the current
					// tab's index.
					if (viewChangeMenu.isViewChangeMenuVisible())
						viewChangeMenu.showViewChangeMenu(1, false, true);
					else
					{
						viewChangeMenu.bringToFront();
						viewChangeMenu.showViewChangeMenu(webPage.getCurrentIndex(), true, true);
					}
				}
				else if (m_exitButton == v)
				{
					m_activity.exitFullScreen();
				}
			}
		};
		m_backButton.setOnClickListener(listener);
		m_forwardButton.setOnClickListener(listener);
		m_pagerButton.setOnClickListener(listener);
		m_exitButton.setOnClickListener(listener);
	}

	/**
	 * Shows only in full screen; it is brought over the page, which reaches the bottom there.
	 */
	public void setVisibility(boolean visible)
	{
		// Outside full screen the visible argument has no effect, and the bar is always hidden.
		if (visible && m_activity.nowFullScreen())
		{
			m_footerMenuLayout.setVisibility(View.VISIBLE);
			m_footerMenuLayout.bringToFront();
		}
		else
			m_footerMenuLayout.setVisibility(View.GONE);
	}
}
