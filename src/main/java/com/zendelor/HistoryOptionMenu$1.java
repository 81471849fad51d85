package com.zendelor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch on the base and dismisses on ACTION_UP only, so a press-and-drag closes
 * once.
 */
class HistoryOptionMenu$1 implements View.OnTouchListener {
	final HistoryOptionMenu m_menu;
	
	HistoryOptionMenu$1(HistoryOptionMenu menu) {	
		m_menu = menu;	
	}
			
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		if( e.getAction() == MotionEvent.ACTION_UP) {
			m_menu.dismiss();
		}
		return true;
	}
}
