package com.zendelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Options balloon for the History screen. Item ids double as switch keys in the click listener.
 */
class HistoryOptionMenu extends Dialog {
	public static final int		ID_EDIT			= 1;
	public static final int		ID_CLEAR_ALL	= 2;

	private LinearLayout		m_dialogBase;
	/**
	 * Tracks visibility itself: cleared in dismiss, set in show, and returned by isShowing.
	 */
	private boolean				m_showing;
	private ArrayList			m_list;
	private HistoryOptionMenu$OptionMenuListAdapter m_adapter;

	public static final int	BALLOON_BASE_WIDTH		= 220;
	public static final int	BALLOON_TOP_RIGHT_MARGIN= 20;
	public static final int	BALLOON_BODY_TOP_MARGIN	= 80;

	History					m_history			= null;
	
	HistoryOptionMenu(History history) {
		// The dialog's context is the History activity. onCreate casts it back to Activity.
		super(history, 2131493064);
		m_history = history;
		setCanceledOnTouchOutside(true);
	}
	
	private LinearLayout createDialogBase(Context context) {
		LinearLayout base = new LinearLayout(context);
		base.setOrientation(LinearLayout.VERTICAL);
		base.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		
		// The base fills the whole window, so a touch outside the balloon lands here and closes
		// the menu.
		base.setOnTouchListener(new HistoryOptionMenu$1(this));
		
		return base;
	}

	// リストビューの作成
	private ListView createListView( Context context, HistoryOptionMenu$OptionMenuListAdapter adapter ) {
		ListView lv = new ListView(context);
		lv.setAdapter( adapter );
		lv.setDivider(new ColorDrawable(0xffcccccc));
		lv.setDividerHeight(1);
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setOnItemClickListener( new HistoryOptionMenu$OptionMenuItemClickListener(this) );
		return lv;
	}

	// オプションメニュー
	private ArrayList getOptionMenuList(Activity activity) {
		ArrayList list = new ArrayList(14);
		HistoryOptionMenu$OptionMenuItem item;
		
		// The edit item must stay first: show() reads index 0 to set its check mark. It starts
		// unchecked and is synced on each show.
		item = new HistoryOptionMenu$OptionMenuItem(this, ID_EDIT, 2130837624, 2131231061, true, false);	// 編集モード
		list.add(item);	

		item = new HistoryOptionMenu$OptionMenuItem(this, ID_CLEAR_ALL, 2130837623, 2131231013, false, false);	// すべて消去
		list.add(item);	

		return list;
	}

	@Override
	public void dismiss() {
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
		// The window is transparent and full-screen, and the balloon sits bottom-right inside the
		// base, so the layout margins alone place it.
		window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		
		window.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		
		Context context = m_history;
		m_showing = false;
		
		m_dialogBase = createDialogBase(context);

		// BALLON
		LinearLayout balloonTopBase = SearchEngineBalloonHelper.createTopBase(context, false);
		LinearLayout balloonBodyBase = SearchEngineBalloonHelper.createBodyBase(context, false);
		
		m_list = getOptionMenuList((Activity)context);
		m_adapter = new HistoryOptionMenu$OptionMenuListAdapter(this, m_list);
		ListView listView = createListView(context, m_adapter);
		LinearLayout.LayoutParams params = Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), ViewGroup.LayoutParams.FILL_PARENT);
		balloonBodyBase.addView(listView, params);
		
		params = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		// The negative 6dp bottom margin overlaps the body with the pointer piece below it so
		// their borders join.
		params.bottomMargin = -Utility.getPixel(6);
		m_dialogBase.addView(balloonBodyBase, params);

		params = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		params.rightMargin = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		// 6dp undoes that overlap. The extra 25dp is kept below the 18x8dp pointer piece.
		params.bottomMargin = Utility.getPixel(6+25);
		m_dialogBase.addView(balloonTopBase, params);
		
		setContentView(m_dialogBase);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		switch( keyCode ) {
		// The menu key only closes the menu here and is always consumed, so it never reaches the
		// activity.
		case KeyEvent.KEYCODE_MENU:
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
		// super.show() runs first because the first show triggers onCreate, which builds m_list
		// and m_adapter.
		super.show();
		m_showing = true;
		boolean isEdit = m_history.isEditMode();
		
		// 編集モード用のアイテムを探す
		HistoryOptionMenu$OptionMenuItem item = (HistoryOptionMenu$OptionMenuItem)m_list.get(0);
		item.setCheckOn(isEdit);
		
		m_adapter.notifyDataSetChanged();
	}
}
