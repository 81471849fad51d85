/*
 * Builds the search header's engine picker: a vertical layout with a pointer strip on top and a
 * body holding one tappable row per engine, hidden and shown through setVisibility. A tap on a row
 * runs selectSearchEngine, which saves the pick to the default shared preferences, puts it into
 * the live user setting, refreshes the header's engine icon and closes the balloon. The static
 * pointer and body builders keep no state, so other screens reuse them for their own balloons.
 */
package com.zendelor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search header's balloon for picking the search engine, under the engine icon. Its static
 * parts (pointer and body) also make the other screens' balloons.
 */
class SearchEngineBalloonHelper
{
	/**
	 * Rows are built for engines 0 to 3, so the search_engine string array needs at least four
	 * names; with fewer, the constructor's loop throws ArrayIndexOutOfBoundsException.
	 */
	private static final int ENGINE_COUNT = 4;
	private static final int ICON_SIZE = 24;

	ExsoulActivity m_activity;
	SearchHeader m_searchHeader;
	private LinearLayout m_balloonBase;

	SearchEngineBalloonHelper(ExsoulActivity activity, SearchHeader searchHeader)
	{
		m_activity = activity;
		m_searchHeader = searchHeader;

		m_balloonBase = new LinearLayout(activity);
		m_balloonBase.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		// The pointer strip is 18 by 8 through getPixel and sits 10 in from the balloon's left
		// edge, which sets where its tip lands.
		params.leftMargin = Utility.getPixel(10);
		m_balloonBase.addView(createTopBase(activity, true), params);

		LinearLayout body = createBodyBase(activity, true);
		String[] names = activity.getResources().getStringArray(R.array.search_engine);
		for (int i = 0; i < ENGINE_COUNT; i++)
			body.addView(createEngineButton(i, names[i]),
					Utility.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.getPixel(40)));
		params = Utility.layoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A negative top margin of one getPixel unit pulls the body up so it overlaps the
		// pointer's lower edge and leaves no gap.
		params.topMargin = -Utility.getPixel(1);
		m_balloonBase.addView(body, params);
	}

	private TextView createEngineButton(final int engine, String name)
	{
		TextView button = new TextView(m_activity);
		// Ids run from SEARCH_ENGINE_BUTTON_START_ID by engine number, so engine 2's row is
		// SEARCH_ENGINE_BUTTON_START_ID + 2; the tests find a row by that sum.
		button.setId(Utility.SEARCH_ENGINE_BUTTON_START_ID + engine);
		button.setText(name);
		button.setTextColor(Color.BLACK);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setPadding(Utility.getPixel(8), 0, Utility.getPixel(16), 0);
		button.setCompoundDrawablePadding(Utility.getPixel(8));
		Drawable icon = m_activity.getSearchEngineDrawable(engine);
		// A compound drawable needs bounds before it can be drawn, so the icon is given an
		// ICON_SIZE square before setCompoundDrawables.
		icon.setBounds(0, 0, Utility.getPixel(ICON_SIZE), Utility.getPixel(ICON_SIZE));
		button.setCompoundDrawables(icon, null, null, null);
		button.setBackgroundResource(R$color.search_engine_select_btn);
		button.setClickable(true);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The final engine parameter is captured, so each row's listener picks its own
				// index.
				selectSearchEngine(engine);
			}
		});
		return button;
	}

	/**
	 * Stores the pick as a String (the setting is read with Integer.parseInt) and uses it from the
	 * next search on.
	 */
	final void selectSearchEngine(int engine)
	{
		// commit writes before it returns, so a read right after sees the new value; engine 2 is
		// stored as the string "2".
		PreferenceManager.getDefaultSharedPreferences(m_activity).edit()
				.putString("search_engine", String.valueOf(engine)).commit();
		m_activity.getWebPage().getUserSetting().m_searchEngine = engine;
		m_searchHeader.setSearchEngineImage();
		// byUser is true, so the keyboard comes back as the balloon closes.
		setVisibility(false, true);
	}

	public View getBalloonBase()
	{
		return m_balloonBase;
	}

	public boolean isVisible()
	{
		return m_balloonBase.getVisibility() == View.VISIBLE;
	}

	/**
	 * byUser: the user opened or closed it, so the keyboard makes way for the balloon and comes
	 * back when it closes.
	 */
	public void setVisibility(boolean visible, boolean byUser)
	{
		// GONE rather than INVISIBLE means a closed balloon takes no layout space; the header's
		// toggle button follows the same state, and with byUser false the keyboard is left as it
		// is.
		m_balloonBase.setVisibility(visible ? View.VISIBLE : View.GONE);
		m_searchHeader.setSearchEngineToggleButtonOpen(visible);
		if (byUser)
		{
			if (visible)
				m_searchHeader.hideSoftInput();
			else
				m_searchHeader.showSoftInput();
		}
	}

	/**
	 * The balloon's pointer; up points it at a control above the balloon.
	 */
	public static LinearLayout createTopBase(Context context, boolean up)
	{
		LinearLayout top = new LinearLayout(context);
		top.setBackgroundResource(R.drawable.balloon_pointer);
		if (up)
			top.setRotation(180f);
		return top;
	}

	public static LinearLayout createBodyBase(Context context, boolean up)
	{
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setBackgroundResource(R.drawable.balloon_body);
		return body;
	}
}
