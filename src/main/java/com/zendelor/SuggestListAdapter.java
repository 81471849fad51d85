/*
 * Adapter behind the suggestion ListView. getView reuses or inflates a row, picks the icon by item
 * type, and shows the title plus an address line only for items that have an address. The row's
 * link image copies the address, or the title when the address is empty, into the search header
 * and moves the cursor to its end without loading anything.
 */
package com.zendelor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SuggestListAdapter extends ArrayAdapter {
	
	private LayoutInflater mInflater = null;
	SearchHeader m_searchHeader;
	
	
	public SuggestListAdapter(ExsoulActivity activity, ArrayList objects, SearchHeader sh) {
		// Resource id 0 is passed because getView inflates its own row layout, so ArrayAdapter
		// never inflates one.
		super(activity, 0, objects);
		mInflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		m_searchHeader = sh;
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent){
		if( view == null ){
			view = mInflater.inflate(R.layout.suggest_list_view_row,  null);
		}
		final SuggestionItem item = (SuggestionItem)getItem(position);
		if( item != null ){
			ImageView iconImageView;
			iconImageView = (ImageView)view.findViewById(R.id.suggest_list_view_row_image);
			// Any type other than BOOKMARK or HISTORY, such as GOOGLE, gets the Google icon.
			if( item.getType() == SuggestionItem.BOOKMARK ){
				iconImageView.setImageResource(R.drawable.favorite);
			}
			else if( item.getType() == SuggestionItem.HISTORY ){ 
				iconImageView.setImageResource(R.drawable.history);
			}
			else{ 
				iconImageView.setImageResource(R.drawable.google);
			}
			
			TextView titleTextView = (TextView)view.findViewById(R.id.suggest_list_view_row_title);
			titleTextView.setText(item.getTitle());
			
			// With an address line beneath it, the title gets getPixel(5) above and getPixel(1)
			// below. Without one, it gets getPixel(14) on each side.
			if( item.getUrl() != null && !item.getUrl().equals("") ){
				LinearLayout.LayoutParams params = Utility.layoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, Utility.getPixel(5), 0, Utility.getPixel(1));
				titleTextView.setLayoutParams(params);
			}
			else{
				LinearLayout.LayoutParams params = Utility.layoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, Utility.getPixel(14), 0, Utility.getPixel(14));
				titleTextView.setLayoutParams(params);
			}
			
			TextView urlTextView = (TextView)view.findViewById(R.id.suggest_list_view_row_url);
			urlTextView.setText(item.getUrl());
			if( item.getUrl() != null && !item.getUrl().equals("") ){
				urlTextView.setVisibility(View.VISIBLE);
			}
			else{
				urlTextView.setVisibility(View.GONE);
			}
			
			ImageView linkImage = (ImageView)view.findViewById(R.id.suggest_list_view_row_link_image);
			// A new listener is set on every bind, because a recycled row would otherwise act on
			// the item it showed before.
			linkImage.setOnClickListener(new View.OnClickListener(){
				 public void onClick(View v) {
					 String url = item.getUrl();
					 if( url.equals("") ){
						 url = item.getTitle();
					 }
					 m_searchHeader.setUrl(url);
					 m_searchHeader.setSelection(url.length());
				 }
				
			});
		}
		return view;
	}
	
}
