/*
 * Binds BookmarkItem rows into bookmark_list_item views. Type 0 rows get the add-bookmark
 * background and icon, and type 2 rows get the regular ones. While the Bookmark activity is in
 * edit mode, every row except type 0 shows edit and delete icons, each wired to a listener that
 * opens BookmarkDialog for that row's title and URL. The activity passed in must be a Bookmark,
 * because getView casts it to read the edit mode.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class ListAdapter extends ArrayAdapter
{
	private Activity		m_activity;
	private LayoutInflater	mInflater = null;
	
	public ListAdapter( Activity activity, ArrayList list, boolean unused ) {
		
		super(activity, 0, list);
		
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_activity = activity;
	}
	
	@Override
	public View getView( int position, View view, ViewGroup parent ) {
		
		View itemView = view;
		
		// Recycled rows are reused, so visibility and listeners are set again below for each bind.
		if(itemView == null)
			itemView = mInflater.inflate(R.layout.bookmark_list_item, null);
		
		BookmarkItem item = (BookmarkItem)getItem(position);
		if(item != null)
		{
			LinearLayout body;
			ImageView image;
			if(item.getType() == 0)
			{
				body = (LinearLayout)itemView.findViewById(R.id.list_item_body);
				body.setBackgroundResource(R$color.list_item_add_bookmark);
				
				image = (ImageView)itemView.findViewById(R.id.list_item_icon);
				image.setImageResource(R.drawable.bookmark_add_icon);
			} else
			if(item.getType() == 2)
			{
				body = (LinearLayout)itemView.findViewById(R.id.list_item_body);
				body.setBackgroundResource(R$color.list_item);
				
				image = (ImageView)itemView.findViewById(R.id.list_item_icon);
				image.setImageResource(R.drawable.bookmark_icon);
			}

			TextView text = (TextView)itemView.findViewById(R.id.list_item_title);
			text.setText(item.getTitle());

			text = (TextView)itemView.findViewById(R.id.list_item_url);
			text.setText(item.getUrl());

			boolean editMode;
			// Edit mode is read on every bind, so refreshing the adapter after toggling edit mode
			// shows or hides the icons.
			if(((Bookmark)m_activity).isEditMode())
				editMode = true;
			else
				editMode = false;

			image = (ImageView)itemView.findViewById(R.id.list_item_edit);
			if(item.getType() != 0 && editMode)
			{
				image.setVisibility(View.VISIBLE);
				// A new listener is attached on each bind with this row's title and URL, so a
				// recycled view never acts on the item it showed before.
				image.setOnClickListener(new ItemEditClickListener(m_activity, this, item.getTitle(), item.getUrl()));
			} else
			{
				// The add-bookmark row and rows outside edit mode hide the icon completely, so it
				// takes no space.
				image.setVisibility(View.GONE);
			}
			
			image = (ImageView)itemView.findViewById(R.id.list_item_del);
			
			if(item.getType() != 0 && editMode)
			{
				image.setVisibility(View.VISIBLE);
				image.setOnClickListener(new ItemDeleteClickListener(m_activity, this, item.getTitle(), item.getUrl()));
			} else
			{
				image.setVisibility(View.GONE);
			}
		}
		
		return itemView;
	}
}
