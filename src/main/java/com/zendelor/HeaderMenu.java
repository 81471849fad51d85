/*
 * Static factories create the header widgets: white vertical base, address bar, image buttons,
 * favicon, URL text, and a horizontal progress bar with max 100. setHeaderParts assembles them
 * into a progress row above a button row. An instance builds its own progress bar, URL text and
 * favicon. addHeaderMenu puts the bar along the top of the given layout, and renewHeaderMenu
 * updates all three from one page's progress, URL and favicon. Callers reach the instance's text
 * view through getUrlTextView.
 */
package com.zendelor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Builds the parts of the page headers (WebPageHeader, SearchHeader). An instance is the loading
 * bar along the top edge of the window: shown while the current page loads, hidden at 100.
 */
public class HeaderMenu
{
	/**
	 * Sizes in dp, turned into pixels with Utility.getPixel; OptionMenu adds BUTTON_SIZE and
	 * PROGRESS_HEIGHT to get the header's height.
	 */
	static final int BUTTON_SIZE = 38;
	private static final int FAVICON_SIZE = 16;
	static final int PROGRESS_HEIGHT = 4;

	private ProgressBar m_progressBar;
	private TextView m_urlTextView;
	private ImageView m_faviconView;

	public HeaderMenu(ExsoulActivity activity)
	{
		m_progressBar = createProgressBar(activity);
		// Starts hidden, so the bar appears only after renewHeaderMenu reports progress below 100.
		m_progressBar.setVisibility(View.GONE);
		m_urlTextView = createUrlTextView(activity);
		m_faviconView = createFaviconView(activity, Utility.HEADER_FAVICON_ID);
	}

	public void addHeaderMenu(RelativeLayout base)
	{
		base.addView(m_progressBar, Utility.layoutParamsR(RelativeLayout.LayoutParams.MATCH_PARENT,
				Utility.getPixel(PROGRESS_HEIGHT), RelativeLayout.ALIGN_PARENT_TOP));
	}

	public void bringToFront()
	{
		m_progressBar.bringToFront();
	}

	public TextView getUrlTextView()
	{
		return m_urlTextView;
	}

	public void renewHeaderMenu(int progress, String url, Bitmap favicon)
	{
		m_progressBar.setProgress(progress);
		// Any value below 100 shows the bar and 100 or more hides it; for example, 37 shows a bar
		// 37% full, while 100 removes it.
		m_progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
		renewFavicon(favicon, url);
		// Like the page header, the home page shows an empty address.
		m_urlTextView.setText((url == null || url.equals("jelly://home")) ? "" : url);
	}

	public void renewFavicon(Bitmap favicon, String url)
	{
		renewFavicon(m_faviconView, favicon, url);
	}

	/**
	 * The home page gets its own icon, a page without a favicon the default one.
	 */
	public static void renewFavicon(ImageView faviconView, Bitmap favicon, String url)
	{
		// The home URL is tested first, so it keeps its own icon even when a bitmap is given; a
		// null URL skips that test.
		if (url != null && url.equals("jelly://home"))
			faviconView.setImageResource(R.drawable.home_favicon);
		else if (favicon == null)
			faviconView.setImageResource(R.drawable.default_favicon);
		else
			faviconView.setImageBitmap(favicon);
	}

	public static LinearLayout createBase(Context context)
	{
		LinearLayout base = new LinearLayout(context);
		base.setOrientation(LinearLayout.VERTICAL);
		base.setBackgroundColor(Color.WHITE);
		return base;
	}

	public static LinearLayout createBase1or2(Context context)
	{
		LinearLayout base = new LinearLayout(context);
		base.setOrientation(LinearLayout.HORIZONTAL);
		base.setGravity(Gravity.CENTER_VERTICAL);
		return base;
	}

	public static RelativeLayout createAddressBarBase(Context context)
	{
		RelativeLayout addressBarBase = new RelativeLayout(context);
		addressBarBase.setGravity(Gravity.CENTER);
		addressBarBase.setBackgroundResource(R.drawable.address_field_bg);
		return addressBarBase;
	}

	private static ImageButton createButton(Context context, int imageId)
	{
		ImageButton button = new ImageButton(context);
		button.setImageResource(imageId);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A fully transparent background removes the stock button frame while keeping the button
		// clickable.
		button.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// 2dp of side padding and 4dp of top and bottom padding keep the icon off the edges inside
		// the 38dp row.
		button.setPadding(Utility.getPixel(2), Utility.getPixel(4), Utility.getPixel(2), Utility.getPixel(4));
		return button;
	}

	public static ImageButton createAddBmBtn(Context context)
	{
		return createButton(context, R.drawable.header_add_bookmark);
	}

	public static ImageButton createOptionBtn(Context context)
	{
		return createButton(context, R.drawable.header_option);
	}

	public static ImageButton createReloadBtn(Context context, int id)
	{
		ImageButton reloadButton = createButton(context, R.drawable.header_reload);
		// setHeaderParts places the URL text to the left of reload by this id, so the id must be
		// unique within the address bar.
		reloadButton.setId(id);
		return reloadButton;
	}

	public static ImageView createFaviconView(Context context, int id)
	{
		ImageView faviconView = new ImageView(context);
		faviconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		faviconView.setImageResource(R.drawable.default_favicon);
		// The URL text is also placed to the right of the favicon by this id.
		faviconView.setId(id);
		return faviconView;
	}

	public static TextView createUrlTextView(Context context)
	{
		TextView urlTextView = new TextView(context);
		urlTextView.setSingleLine();
		urlTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		urlTextView.setTextColor(Color.BLACK);
		urlTextView.setHint(R.string.dialog_url_hint);
		return urlTextView;
	}

	public static ProgressBar createProgressBar(Context context)
	{
		// The horizontal style is needed for setProgress to draw a filling bar; the default
		// ProgressBar style is an indeterminate spinner.
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		return progressBar;
	}

	/**
	 * The address row holds the add-bookmark button, the address bar (favicon, URL, reload) and the
	 * option button; the progress row goes above it.
	 */
	public static void setHeaderParts(LinearLayout base, LinearLayout base1, LinearLayout base2,
			RelativeLayout addressBarBase, ProgressBar progressBar, TextView urlText, ImageView favicon,
			ImageButton addBookmark, ImageButton reload, ImageButton option)
	{
		// The favicon is a 16dp square at the left edge, with a 6dp margin to the bar's edge and
		// 4dp to the text.
		RelativeLayout.LayoutParams params = Utility.layoutParamsR(Utility.getPixel(FAVICON_SIZE), Utility.getPixel(FAVICON_SIZE));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = Utility.getPixel(6);
		params.rightMargin = Utility.getPixel(4);
		addressBarBase.addView(favicon, params);

		// Reload is pinned to the right at full button height.
		params = Utility.layoutParamsR(RelativeLayout.LayoutParams.WRAP_CONTENT, Utility.getPixel(BUTTON_SIZE));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addressBarBase.addView(reload, params);

		// MATCH_PARENT is bounded by the RIGHT_OF and LEFT_OF rules, so the text fills only the
		// gap between favicon and reload; both views need their ids set before this runs.
		params = Utility.layoutParamsR(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, favicon.getId());
		params.addRule(RelativeLayout.LEFT_OF, reload.getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addressBarBase.addView(urlText, params);

		base1.addView(addBookmark, Utility.layoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utility.getPixel(BUTTON_SIZE)));
		// Width 0 with weight 1 lets the address bar take whatever width the two side buttons
		// leave.
		base1.addView(addressBarBase, Utility.layoutParams(0, Utility.getPixel(BUTTON_SIZE), 1.0f));
		base1.addView(option, Utility.layoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utility.getPixel(BUTTON_SIZE)));

		base2.addView(progressBar, Utility.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.getPixel(PROGRESS_HEIGHT)));

		// base2 is added first, so the progress row sits above the button row.
		base.addView(base2);
		base.addView(base1);
	}
}
