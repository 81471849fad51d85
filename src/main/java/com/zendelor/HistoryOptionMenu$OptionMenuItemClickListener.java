package com.zendelor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class HistoryOptionMenu$OptionMenuItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	final HistoryOptionMenu m_menu;
	
	HistoryOptionMenu$OptionMenuItemClickListener(HistoryOptionMenu menu) {
	
		m_menu = menu;	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		// The menu closes before the action runs. Ids other than the two known ones only close it.
		m_menu.dismiss();
		HistoryOptionMenu$OptionMenuItem item = (HistoryOptionMenu$OptionMenuItem)((ListView)parent).getItemAtPosition(position);
		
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
