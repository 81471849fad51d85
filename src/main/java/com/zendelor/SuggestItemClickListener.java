/*
 * When a suggestion is tapped, dismisses the search header and loads the item's address, or its
 * title when the address is empty, as it is for Google suggestions.
 */
package com.zendelor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class SuggestItemClickListener implements AdapterView.OnItemClickListener{

	private ExsoulActivity m_activity;
	private SearchHeader m_searchHeader;
	
	SuggestItemClickListener(ExsoulActivity activity, SearchHeader sh){
		m_activity = activity;
		m_searchHeader = sh;
	}
	
	public void onItemClick(AdapterView parent, View clickedView, int position, long id){
		ListView listView = (ListView)parent;
		SuggestionItem item = (SuggestionItem)listView.getItemAtPosition(position);
		String url = item.getUrl();
		if( url.equals("") ){
			url = item.getTitle();
		}
		
		m_searchHeader.dismiss();
		m_activity.loadUrlFromSearchHeader(url);
	}
}
