package com.zendelor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Resource 0 goes to the superclass because getView inflates its own row layout.
 */
class HistoryOptionMenu$OptionMenuListAdapter extends ArrayAdapter
{
	final HistoryOptionMenu m_menu;
	
	public HistoryOptionMenu$OptionMenuListAdapter(HistoryOptionMenu menu, ArrayList list)
	{
		super(menu.m_history, 0, list);
		m_menu = menu;
		mInflater = (LayoutInflater)menu.m_history.getSystemService("layout_inflater");
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Recycled rows are reused as-is. A null item returns the row with its previous content.
		Object itemView = view;
		if(itemView == null)
			itemView = (View)mInflater.inflate(0x7f03003e, null);
		
		HistoryOptionMenu$OptionMenuItem item = (HistoryOptionMenu$OptionMenuItem)getItem(position);
		if(item != null)
		{
			ImageView icon = (ImageView)((View) (itemView)).findViewById(0x7f0f013f);
			icon.setImageResource(item.getIcon());
			TextView title = (TextView)((View) (itemView)).findViewById(0x7f0f0140);
			title.setText(item.getTitle());
			ImageView check = (ImageView)((View) (itemView)).findViewById(0x7f0f0141);
			
			if(item.getHasCheck())
			{
				// 0 is View.VISIBLE and 8 is View.GONE. Items without a check hide the image so
				// recycled rows don't show a stale mark.
				check.setVisibility(0);
				if(item.getCheckOn())
					check.setImageResource(0x7f0201bf);
				else
					check.setImageResource(0x7f0201be);
			} else
			{
				check.setVisibility(8);
			}
		}
		return ((View) (itemView));
	}

	private LayoutInflater mInflater = null;
}
