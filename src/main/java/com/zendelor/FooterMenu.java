/*
 * Builds the browser's bottom toolbar of six equal-width image buttons and keeps their icons and
 * enabled states in step with the current WebView. The constructor creates the views,
 * addFooterMenu pins the bar to the bottom of the main layout, and setOnClickListener wires one
 * shared listener that picks the action by comparing the clicked view with each button.
 * renewFooterMenu refreshes back, forward, the tab number and reload from WebView history and load
 * progress. Long-pressing back or forward opens the activity's back-forward balloon.
 */
package com.zendelor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FooterMenu
{
	/**
	 * Height in dp of every button; its pixel value is also the y position passed to the
	 * back-forward balloon.
	 */
	public static final int		FOOTER_MENU_BUTTON_HEIGHT	= 38;
	
	ExsoulActivity				m_activity;
	private LinearLayout		m_footerMenuLayout;
	ImageButton					m_backButton;
	ImageButton					m_forwardButton;
	ImageButton					m_reloadButton;
	ImageButton					m_pagerButton;
	ImageButton					m_bookmarkButton;
	ImageButton					m_homeButton;
	private TextView			m_pagerText;
	private RelativeLayout		m_pagerBase;
	private View.OnClickListener	m_clickListener;
	/**
	 * Height from the layout params set in the constructor, that is the WRAP_CONTENT constant;
	 * setLayoutHeight restores it for a height of zero or less.
	 */
	private int					m_height;
	
	public FooterMenu(ExsoulActivity activity)
	{
		m_activity = activity;
		m_footerMenuLayout = new LinearLayout(activity);
		LinearLayout footer = m_footerMenuLayout;
		
		footer.setLayoutParams(Utility.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footer.setBackgroundResource(R.drawable.footer_bg);
		footer.setId(Utility.FOOTER_MENU_ID);
		footer.setGravity(Gravity.CENTER_VERTICAL);
		
		// Starts with the disabled icon; renewFooterMenu and initFooterMenuString set the real
		// state.
		m_backButton = getFooterButton(activity, R.drawable.footer_back_disabled);
		m_backButton.setLongClickable(true);
		m_backButton.setOnLongClickListener
		(
				new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						// The x position is the button's horizontal centre in footer coordinates,
						// e.g. left 0 and right 120 give 60; returning true consumes the long
						// press so no click follows.
						m_activity.getBackForwardBalloon().show(true, (m_backButton.getLeft() + m_backButton.getRight()) / 2, Utility.getPixel(FooterMenu.FOOTER_MENU_BUTTON_HEIGHT));
						return	true;
					}
				}
		);
		
		m_forwardButton = getFooterButton(activity, R.drawable.footer_forward_disabled);
		m_forwardButton.setLongClickable(true);
		m_forwardButton.setOnLongClickListener
		(
				new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						m_activity.getBackForwardBalloon().show(false, (m_forwardButton.getLeft() + m_forwardButton.getRight()) / 2, Utility.getPixel(FooterMenu.FOOTER_MENU_BUTTON_HEIGHT));
						return	true;
					}
				}
		);
		
		m_reloadButton = getFooterButton(activity, R.drawable.footer_reload);
		m_pagerButton = getFooterButton(activity, R.drawable.footer_pager);
		
		m_bookmarkButton = getFooterButton(activity, R.drawable.footer_bookmark);
		m_homeButton = getFooterButton(activity, R.drawable.footer_home);
		
		// FooterMenuのPager部分にはButtonとTextViewの両方を使う．
		m_pagerText = new TextView(activity);
		m_pagerText.setTextColor(Color.rgb(0x42, 0x42, 0x42));
		m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		m_pagerText.setText("1");
		m_pagerText.setPadding(0, Utility.getPixel(3), Utility.getPixel(3), Utility.getPixel(1));	// 右に3DPのパディングを入れてテキストを少し左に寄せる
		
		m_pagerBase = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = Utility.layoutParamsR(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_pagerBase.addView(m_pagerText, params);
		
		m_pagerBase.addView(m_pagerButton, Utility.layoutParamsR(ViewGroup.LayoutParams.MATCH_PARENT, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT)));
		
		// Width 0 with weight 1 gives each of the six buttons an equal share; this order sets the
		// left-to-right layout.
		footer.addView(m_backButton,	Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		footer.addView(m_forwardButton,	Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		footer.addView(m_pagerBase,		Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		footer.addView(m_homeButton,	Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		footer.addView(m_reloadButton,	Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		footer.addView(m_bookmarkButton,Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		
		m_height = footer.getLayoutParams().height;
	}
	
	/**
	 * The background is fully transparent so only the icon draws, fitted inside 5 dp of vertical
	 * padding.
	 */
	public static ImageButton getFooterButton(Context context, int iconResId)
	{
		ImageButton button = new ImageButton(context);
		button.setImageResource(iconResId);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		button.setPadding(0, Utility.getPixel(5), 0, Utility.getPixel(5));
		return	button;
	}
	
	/**
	 * One-digit numbers use 12 dp text; two or more digits drop to 10 dp with 1 dp less top
	 * padding, e.g. 9 stays 12 dp and 10 becomes 10 dp.
	 */
	private void updatePager(int index)
	{
		m_pagerText.setText(String.valueOf(index));
		if(index < 10)
		{
			m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			m_pagerText.setPadding(0, Utility.getPixel(3), Utility.getPixel(3), Utility.getPixel(1));
		}
		else
		{
			m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			m_pagerText.setPadding(0, Utility.getPixel(2), Utility.getPixel(3), Utility.getPixel(1));
		}
	}
	
	public void addFooterMenu(RelativeLayout mainLayout)
	{
		mainLayout.addView
		(
			m_footerMenuLayout,
			Utility.layoutParamsR(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				RelativeLayout.ALIGN_PARENT_BOTTOM)
		);
	}
	
	public void bringToFront()
	{
		m_footerMenuLayout.bringToFront();
	}
	
	/**
	 * requestLayout is needed so the changed height of the layout params takes effect.
	 */
	void setLayoutHeight(int height)
	{
		if(height <= 0)
			m_footerMenuLayout.getLayoutParams().height = m_height;
		else
			m_footerMenuLayout.getLayoutParams().height = height;
		m_footerMenuLayout.requestLayout();
	}
	
	/**
	 * Returns the buttons to their initial look; back and forward are also disabled, while the tab
	 * number is left unchanged.
	 */
	public void initFooterMenuString()
	{
		m_backButton.setImageResource(R.drawable.footer_back_disabled);
		m_backButton.setEnabled(false);
		m_forwardButton.setImageResource(R.drawable.footer_forward_disabled);
		m_forwardButton.setEnabled(false);
		m_reloadButton.setImageResource(R.drawable.footer_reload);
		m_pagerButton.setImageResource(R.drawable.footer_pager);
	}
	
	public void renewFooterMenu(WebView webView, int progress, int index)
	{
		// In full screen nothing is updated, and the buttons keep their last state until a call
		// made outside full screen.
		if (!m_activity.nowFullScreen())
		{
			// Two steps back possible gives the "more" icon, exactly one gives the single icon,
			// none disables the button; forward is checked the same way with +2.
			if (webView.canGoBackOrForward(-2))
			{
				m_backButton.setImageResource(R.drawable.footer_back_more);
				m_backButton.setEnabled(true);
			}
			else if (webView.canGoBack())
			{
				m_backButton.setImageResource(R.drawable.footer_back_one);
				m_backButton.setEnabled(true);
			}
			else
			{
				m_backButton.setImageResource(R.drawable.footer_back_disabled);
				m_backButton.setEnabled(false);
			}
			
			/* Forward ボタンの有効無効判定 */
			if (webView.canGoBackOrForward(2))
			{
				m_forwardButton.setImageResource(R.drawable.footer_forward_more);
				m_forwardButton.setEnabled(true);
			}
			else if (webView.canGoForward())
			{
				m_forwardButton.setImageResource(R.drawable.footer_forward_one);
				m_forwardButton.setEnabled(true);
			}
			else
			{
				m_forwardButton.setImageResource(R.drawable.footer_forward_disabled);
				m_forwardButton.setEnabled(false);
			}
			
			updatePager(index);
			
			/* リロード/中止ボタン判定 */
			if (progress < 100)
				m_reloadButton.setImageResource(R.drawable.footer_stop);
			else
				m_reloadButton.setImageResource(R.drawable.footer_reload);
		}
	}
	
	/**
	 * Must be called after construction for any button to react; the six buttons share this one
	 * listener.
	 */
	public void setOnClickListener(final WebPage activity, final ViewChangeMenu viewChangeMenu)
	{
		m_clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_backButton == v)
				{
					// History is checked again at click time, since it may have changed since the
					// last renewFooterMenu.
					if (activity.getCurrentWebView().canGoBack())
						activity.getCurrentWebView().goBack();
				}
				else if (m_forwardButton == v)
				{
					if (activity.getCurrentWebView().canGoForward())
						activity.getCurrentWebView().goForward();
				}
				else if (m_reloadButton == v)
				{
					if (activity.getCurrentProgress() < 100)
						activity.stopLoading();
					else
						activity.reload();
				}
				else if(m_pagerButton == v)
				{
					// Toggles the view change menu: hide it when visible, otherwise show it at the
					// current tab index.
					if(viewChangeMenu.isViewChangeMenuVisible())
						viewChangeMenu.showViewChangeMenu(1, false, true);
					else
						viewChangeMenu.showViewChangeMenu(activity.getCurrentIndex(), true, true);
				}
				else if (m_bookmarkButton == v)
				{
					// The bookmark screen opens only when no custom view is set or its surface has
					// been created, with the page title and URL passed as extras.
					if(	(activity.getWebChromeClient().getCustomView() == null) ||
						(activity.getWebChromeClient().getSurfaceCreated()))
					{
						Intent intent = new Intent(m_activity, Bookmark.class);
						intent.putExtra("TITLE_TO_SAVE", activity.getCurrentTitleToSave());
						intent.putExtra("URL_TO_SAVE", activity.getCurrentUrlToSave());
						m_activity.startActivityForResult(intent, Utility.REQUEST_SHOW_BOOKMARK);
					}
				}
				else if (m_homeButton == v)
				{
					String url;
					
					url = activity.getUserSetting().m_homepage;
					if (url == null)
						activity.loadUrl(url);
					else if (activity.getCurrentUrl().equals("jelly://home") && url.equals("jelly://home"))
						activity.reload();
					else
						activity.loadUrl(url);
				}
			}
		};
		
		m_backButton.setOnClickListener(m_clickListener);
		m_forwardButton.setOnClickListener(m_clickListener);
		m_reloadButton.setOnClickListener(m_clickListener);
		m_pagerButton.setOnClickListener(m_clickListener);
		m_bookmarkButton.setOnClickListener(m_clickListener);
		m_homeButton.setOnClickListener(m_clickListener);
	}
	
	/**
	 * GONE hides the bar and also frees its space in the parent layout.
	 */
	public void setVisibility(boolean visible)
	{
		if(visible)
			m_footerMenuLayout.setVisibility(View.VISIBLE);
		else
			m_footerMenuLayout.setVisibility(View.GONE);
	}
}
