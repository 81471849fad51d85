/*
 * Shows a balloon-shaped popup menu over the History activity with two rows: a checkable edit-mode
 * toggle and clear all. onCreate builds a transparent, full-screen window whose vertical base
 * holds the balloon body, which contains the list, and the balloon top piece; a tap on the base
 * outside the list closes the menu. show() copies History's current edit mode into the first row's
 * check mark and refreshes the adapter. A row click closes the menu and then calls back into
 * History. Visibility is tracked in m_showing, which only show() and dismiss() change.
 */
package com.zendelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import java.util.ArrayList;

class HistoryOptionMenu extends Dialog {
	public static final int		ID_EDIT			= 1;
	public static final int		ID_CLEAR_ALL	= 2;

	private LinearLayout		m_dialogBase;
	/**
	 * Own visibility flag, reported by isShowing() instead of the window's state; show() sets it
	 * after super.show() and dismiss() clears it.
	 */
	private boolean				m_showing;
	private ArrayList			m_list;
	private OptionMenuListAdapter m_adapter;

	public static final int	BALLOON_BASE_WIDTH		= 220;
	public static final int	BALLOON_TOP_RIGHT_MARGIN= 20;
	public static final int	BALLOON_BODY_TOP_MARGIN	= 80;

	History					m_history			= null;
	
	HistoryOptionMenu(History history) {
		// The History activity is the context for every view here; onCreate casts it to Activity
		// and the adapter inflates rows through it.
		super(history, R.style.dialog);
		m_history = history;
		setCanceledOnTouchOutside(true);
	}
	
	private LinearLayout createDialogBase(Context context) {
		LinearLayout base = new LinearLayout(context);
		base.setOrientation(LinearLayout.VERTICAL);
		// Children stack in the order they are added and align to the right edge, so the balloon
		// hugs the right side of the screen.
		base.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		
		// Any touch that reaches the base and is not taken by the list dismisses the menu.
		base.setOnTouchListener(new DismissTouchListener(this));
		
		return base;
	}

	// リストビューの作成
	private ListView createListView( Context context, OptionMenuListAdapter adapter ) {
		ListView lv = new ListView(context);
		lv.setAdapter( adapter );
		lv.setDivider(new ColorDrawable(0xffcccccc));
		lv.setDividerHeight(1);
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setOnItemClickListener( new OptionMenuItemClickListener(this) );
		return lv;
	}

	// オプションメニュー
	private ArrayList getOptionMenuList(Activity activity) {
		// The capacity only preallocates; the list holds two items, and show() depends on the edit
		// item staying at index 0.
		ArrayList list = new ArrayList(14);
		OptionMenuItem item;
		
		// hasCheck is true so the row shows a check image; the false initial check state is
		// overwritten by show() each time the menu opens.
		item = new OptionMenuItem(this, ID_EDIT, R.drawable.history_menu_edit, R.string.history_edit_mode, true, false);	// 編集モード
		list.add(item);	

		item = new OptionMenuItem(this, ID_CLEAR_ALL, R.drawable.history_menu_clear_all, R.string.history_clear_all, false, false);	// すべて消去
		list.add(item);	

		return list;
	}

	@Override
	public void dismiss() {
		// Cleared before super.dismiss() so isShowing() already reports false while the window is
		// being taken down.
		m_showing = false;
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return m_showing;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Window window = this.getWindow();
		window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		
		// A transparent background leaves only the balloon pieces visible over the activity.
		window.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		
		Context context = m_history;
		m_showing = false;
		
		m_dialogBase = createDialogBase(context);

		// BALLON
		LinearLayout balloonTopBase = SearchEngineBalloonHelper.createTopBase(context, false);
		LinearLayout balloonBodyBase = SearchEngineBalloonHelper.createBodyBase(context, false);
		
		// This cast requires the dialog's context to be an Activity, which holds because the
		// constructor passes History.
		m_list = getOptionMenuList((Activity)context);
		m_adapter = new OptionMenuListAdapter(this, m_list);
		ListView listView = createListView(context, m_adapter);
		// The list gets a fixed width of Utility.getPixel(220) and fills the body's height.
		LinearLayout.LayoutParams params = Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), ViewGroup.LayoutParams.FILL_PARENT);
		balloonBodyBase.addView(listView, params);
		
		params = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		// The negative bottom margin pulls the next child, the top piece, up by
		// Utility.getPixel(6) so it overlaps the body's lower edge.
		params.bottomMargin = -Utility.getPixel(6);
		m_dialogBase.addView(balloonBodyBase, params);

		// An 18 by 8 piece, offset Utility.getPixel(20) from the right edge, with a bottom margin
		// built from 6 plus 25.
		params = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		params.rightMargin = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		params.bottomMargin = Utility.getPixel(6+25);
		m_dialogBase.addView(balloonTopBase, params);
		
		setContentView(m_dialogBase);
		// Setting FILL_PARENT after setContentView makes the base cover the whole screen, so taps
		// anywhere outside the balloon reach its dismiss listener.
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		switch( keyCode ) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is always consumed; when the menu is open it closes it, otherwise
			// nothing happens.
			if ( m_showing ) {
				dismiss();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void show() {
		super.show();
		m_showing = true;
		// Edit mode is read again on every show, so the check mark follows changes made while the
		// menu was closed.
		boolean isEdit = m_history.isEditMode();
		
		// 編集モード用のアイテムを探す
		OptionMenuItem item = (OptionMenuItem)m_list.get(0);
		item.setCheckOn(isEdit);
		
		// Makes the adapter rebind its rows so getView draws the updated check image.
		m_adapter.notifyDataSetChanged();
	}

	class DismissTouchListener implements View.OnTouchListener {
		final HistoryOptionMenu m_menu;

		DismissTouchListener(HistoryOptionMenu menu) {	
			m_menu = menu;	
		}

		@Override
		public boolean onTouch(View view, MotionEvent e) {
			// Returning true for every action keeps the DOWN event, so the UP event that actually
			// closes the menu is delivered here.
			if( e.getAction() == MotionEvent.ACTION_UP) {
				m_menu.dismiss();
			}
			return true;
		}
	}

	/**
	 * Holds one row's data: command id, icon and title resource ids, whether the row has a check
	 * image, and its current state.
	 */
	class OptionMenuItem
	{

		public OptionMenuItem(HistoryOptionMenu menu, int id, int icon, int title, boolean hasCheck, boolean checkOn)
		{
			m_menu = menu;
			__id = id;
			__icon = icon;
			__title = title;
			__hasCheck = hasCheck;
			__checkOn = checkOn;
		}

		public boolean getCheckOn()
		{
			return __checkOn;
		}

		public boolean getHasCheck()
		{
			return __hasCheck;
		}

		public int getIcon()
		{
			return __icon;
		}

		public int getId()
		{
			return __id;
		}

		public int getTitle()
		{
			return __title;
		}

		public void setCheckOn(boolean checkOn)
		{
			__checkOn = checkOn;
		}

		public void setHasCheck(boolean hasCheck)
		{
			__hasCheck = hasCheck;
		}

		public void setIcon(int icon)
		{
			__icon = icon;
		}

		public void setTitle(int title)
		{
			__title = title;
		}

		private int __id;
		private int __icon;
		private int __title;
		private boolean __hasCheck;
		private boolean __checkOn;

		final HistoryOptionMenu m_menu;
	}

	class OptionMenuItemClickListener implements AdapterView.OnItemClickListener
	{
		final HistoryOptionMenu m_menu;

		OptionMenuItemClickListener(HistoryOptionMenu menu) {

			m_menu = menu;	
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The menu closes first, and History's handler runs afterwards.
			m_menu.dismiss();
			OptionMenuItem item = (OptionMenuItem)parent.getItemAtPosition(position);

			// ID_EDIT returns and ID_CLEAR_ALL breaks, so each ends the method after its call; any
			// other id does nothing.
			switch( item.getId() ) {
				default:
					break;
				case HistoryOptionMenu.ID_EDIT:
					m_menu.m_history.OnClickEdit();
					return;
				case HistoryOptionMenu.ID_CLEAR_ALL:
					m_menu.m_history.onClearAll();
					break;
			}
		}
	}

	class OptionMenuListAdapter extends ArrayAdapter
	{
		final HistoryOptionMenu m_menu;

		public OptionMenuListAdapter(HistoryOptionMenu menu, ArrayList list)
		{
			// The resource id 0 is never used for inflation, because getView inflates
			// option_menu_item itself.
			super(menu.m_history, 0, list);
			m_menu = menu;
			mInflater = (LayoutInflater)menu.m_history.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			View itemView = view;
			// A recycled row is reused, so every field set below must be set again for the current
			// item.
			if(itemView == null)
				itemView = mInflater.inflate(R.layout.option_menu_item, null);

			OptionMenuItem item = (OptionMenuItem)getItem(position);
			if(item != null)
			{
				ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
				icon.setImageResource(item.getIcon());
				TextView title = (TextView)itemView.findViewById(R.id.title);
				title.setText(item.getTitle());
				ImageView check = (ImageView)itemView.findViewById(R.id.checkbox);

				if(item.getHasCheck())
				{
					// Items without a check hide the image so recycled rows don't show a stale mark.
					check.setVisibility(View.VISIBLE);
					if(item.getCheckOn())
						check.setImageResource(R.drawable.menu_check_on);
					else
						check.setImageResource(R.drawable.menu_check_off);
				} else
				{
					check.setVisibility(View.GONE);
				}
			}
			return itemView;
		}

		private LayoutInflater mInflater = null;
	}
}
