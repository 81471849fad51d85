/*
 * A transparent full-window Dialog that draws a pointer and balloon body from
 * SearchEngineBalloonHelper around a ListView of icon and title pairs. Subclasses pass their own
 * arrays and override isCheckOn and onItemClick. The default onItemClick dispatches on the title
 * resource id to ExsoulActivity features, so only that constructor's activity must be an
 * ExsoulActivity. m_showing tracks the state through show and dismiss. The adapter exists only
 * after onCreate, which Dialog runs on the first show.
 */
package com.zendelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The browser's main menu (MENU key, header option button): a balloon under the header with the
 * jobs nothing else on the screen reaches. Other screens' menus pass their own items and place
 * the balloon above their bottom bar.
 */
class OptionMenu extends Dialog
{
	public static final int	BALLOON_BASE_WIDTH		= 220;
	public static final int	BALLOON_TOP_RIGHT_MARGIN= 20;
	// The page header's height (progress row and button row): the balloon's pointer sits just below it.
	public static final int	HEADER_HEIGHT			= HeaderMenu.PROGRESS_HEIGHT + HeaderMenu.BUTTON_SIZE;

	/**
	 * ICONS and TITLES are paired by index, and onItemClick matches on the title id, so both
	 * arrays must be reordered together.
	 */
	private static final int[] ICONS = { R.drawable.menu_find, R.drawable.menu_translate, R.drawable.menu_full_screen,
			R.drawable.menu_history, R.drawable.menu_downloads, R.drawable.menu_settings };
	private static final int[] TITLES = { R.string.menu_find_on_page, R.string.menu_translate, R.string.menu_full_screen,
			R.string.menu_history, R.string.menu_downloads, R.string.menu_settings };

	Activity				m_activity;
	/**
	 * Decides on which side the pointer is drawn and whether the balloon hangs from the top or
	 * stands on the bottom.
	 */
	private boolean			m_up;
	private int[]			m_icons;
	private int[]			m_titles;
	/**
	 * The flag isShowing reports; it is set after super.show and cleared in dismiss.
	 */
	private boolean			m_showing;
	private ArrayAdapter	m_adapter;

	OptionMenu(ExsoulActivity activity)
	{
		this(activity, true, ICONS, TITLES);
	}

	/**
	 * up: the balloon hangs under the page header; otherwise it stands above the bottom bar.
	 */
	OptionMenu(Activity activity, boolean up, int[] icons, int[] titles)
	{
		super(activity, R.style.dialog);
		m_activity = activity;
		m_up = up;
		m_icons = icons;
		m_titles = titles;
		// Touches outside the window close it; inside, the full-window base handles that.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void dismiss()
	{
		m_showing = false;
		super.dismiss();
	}

	@Override
	public boolean isShowing()
	{
		return m_showing;
	}

	@Override
	public void show()
	{
		// super.show creates the views on first use, so m_adapter exists before it is notified
		// below.
		super.show();
		m_showing = true;
		// check marks follow their screen's state
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key closes the menu and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (m_showing)
				dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		// A transparent window background leaves only the balloon visible over the page.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The base fills the window, so a touch outside the balloon lands here and closes the menu.
		LinearLayout base = new LinearLayout(m_activity);
		base.setOrientation(LinearLayout.VERTICAL);
		// Right gravity keeps the balloon at the right edge; top or bottom follows the anchor
		// side.
		base.setGravity(Gravity.RIGHT | (m_up ? Gravity.TOP : Gravity.BOTTOM));
		base.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent e)
			{
				if (e.getAction() == MotionEvent.ACTION_UP)
					dismiss();
				// Every touch on the base is consumed, and the menu closes when the finger lifts,
				// not when it presses.
				return true;
			}
		});

		LinearLayout topBase = SearchEngineBalloonHelper.createTopBase(m_activity, m_up);
		LinearLayout bodyBase = SearchEngineBalloonHelper.createBodyBase(m_activity, m_up);
		// The list is fixed at 220dp wide, and its height follows the number of items.
		bodyBase.addView(createListView(), Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT));

		// The pointer is 18 by 8 dp and set 20dp in from the right edge.
		LinearLayout.LayoutParams topParams = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		topParams.rightMargin = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		LinearLayout.LayoutParams bodyParams = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (m_up)
		{
			// The pointer is pushed down by the header height, 4 + 38 = 42dp, so it starts just
			// under the header.
			topParams.topMargin = Utility.getPixel(HEADER_HEIGHT);
			// The body overlaps the pointer by 1dp so their borders join.
			bodyParams.topMargin = -Utility.getPixel(1);
			base.addView(topBase, topParams);
			base.addView(bodyBase, bodyParams);
		}
		else
		{
			// as in HistoryOptionMenu: the pointer sits above the bottom bar's option button
			bodyParams.bottomMargin = -Utility.getPixel(1);
			// 31dp lifts the pointer off the bottom, and adding the body before the pointer places
			// the pointer beneath the balloon.
			topParams.bottomMargin = Utility.getPixel(31);
			base.addView(bodyBase, bodyParams);
			base.addView(topBase, topParams);
		}

		setContentView(base);
		// The window is stretched to the full screen after setContentView, so the touch-catching
		// base covers everything around the balloon.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	private ListView createListView()
	{
		// The adapter's items are just the positions 0 to n-1; getView reads the icon and title by
		// position, so m_icons must be at least as long as m_titles.
		Integer[] items = new Integer[m_titles.length];
		for (int i = 0; i < items.length; i++)
			items[i] = Integer.valueOf(i);

		final LayoutInflater inflater = LayoutInflater.from(m_activity);
		// Resource id 0 works because getView is overridden and inflates its own row layout.
		m_adapter = new ArrayAdapter(m_activity, 0, items)
		{
			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				// A recycled row is reused, but every part, check visibility included, is set
				// again, so nothing carries over from its earlier position.
				if (view == null)
					view = inflater.inflate(R.layout.option_menu_item, null);
				((ImageView)view.findViewById(R.id.icon)).setImageResource(m_icons[position]);
				((TextView)view.findViewById(R.id.title)).setText(m_titles[position]);
				ImageView check = (ImageView)view.findViewById(R.id.checkbox);
				// null hides the check, while TRUE or FALSE shows the on or off image; it is asked
				// again on every redraw, which show forces.
				Boolean checkOn = isCheckOn(position);
				if (checkOn == null)
					check.setVisibility(View.GONE);
				else
				{
					check.setVisibility(View.VISIBLE);
					check.setImageResource(checkOn.booleanValue() ? R.drawable.menu_check_on : R.drawable.menu_check_off);
				}
				return view;
			}
		};

		ListView listView = new ListView(m_activity);
		listView.setAdapter(m_adapter);
		listView.setDivider(new ColorDrawable(Color.LTGRAY));
		listView.setDividerHeight(1);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The menu closes before the action runs.
				dismiss();
				// OptionMenu.this is needed because the anonymous listener has its own onItemClick
				// with a different signature.
				OptionMenu.this.onItemClick(position);
			}
		});
		return listView;
	}

	/**
	 * The item's check mark, or null for an item without one.
	 */
	Boolean isCheckOn(int position)
	{
		return null;
	}

	void onItemClick(int position)
	{
		ExsoulActivity activity = (ExsoulActivity)m_activity;
		// Switching on the title id rather than the position keeps each action with its entry; an
		// id not listed does nothing.
		switch (m_titles[position])
		{
		case R.string.menu_find_on_page:
			activity.findOnPage();
			break;
		case R.string.menu_translate:
			activity.showTranslateDialog();
			break;
		case R.string.menu_full_screen:
			activity.doFullScreen();
			break;
		case R.string.menu_history:
			activity.startActivityForResult(new Intent(activity, History.class), Utility.REQUEST_SHOW_HISTORY);
			break;
		case R.string.menu_downloads:
			activity.startActivityForResult(new Intent(activity, DownloadHistory.class), Utility.REQUEST_SHOW_DOWNLOAD_HISTORY);
			break;
		case R.string.menu_settings:
			Intent intent = new Intent(activity, Settings.class);
			intent.putExtra("CURRENT_PAGE", activity.getWebPage().getCurrentUrl());
			activity.startActivityForResult(intent, Utility.REQUEST_SHOW_SETTING);
			break;
		}
	}
}
