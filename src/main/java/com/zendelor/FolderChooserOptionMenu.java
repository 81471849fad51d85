/*
 * Shows a balloon-style option menu over the FolderChooser activity with two entries: reset every
 * folder to its default, and add a folder. onCreate builds a transparent full-screen window whose
 * vertical base holds a balloon body, containing a list filled by OptionMenuListAdapter, and a
 * small piece from SearchEngineBalloonHelper. Tapping a row closes the menu and dispatches on the
 * item id to the chooser. The m_showing flag is set by show() and cleared by dismiss(), and
 * isShowing() and the menu key read it.
 */
package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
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

class FolderChooserOptionMenu extends Dialog
{
	/**
	 * Owning activity; serves as context for every view and the adapter, and receives the item
	 * actions.
	 */
	FolderChooser				m_folderChooser;
	/**
	 * Set only after super.show() returns and cleared before super.dismiss(), so isShowing()
	 * reports this flag rather than the window state.
	 */
	private boolean				m_showing;
	private ArrayList			m_list;
	private LinearLayout		m_dialogBase;
	private OptionMenuListAdapter	m_adapter;
	
	/**
	 * Item ids matched by the switch in onItemClick; each must be distinct.
	 */
	public static final int	ID_RESET_DEFAULT = 1;
	public static final int	ID_ADD_FOLDER = 2;
	
	/**
	 * Sizes in dp, converted with Utility.getPixel: list width, space above the balloon body, and
	 * right inset of the small balloon piece.
	 */
	public static final int	BALLOON_BASE_WIDTH = 220;
	public static final int	BALLOON_BODY_TOP_MARGIN = 80;
	public static final int	BALLOON_TOP_RIGHT_MARGIN = 20;
	
	FolderChooserOptionMenu(FolderChooser folderChooser)
	{
		super(folderChooser, R.style.dialog);
		m_folderChooser = folderChooser;
		
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Full-window base behind the balloon; touches that no child consumes land here.
	 */
	private LinearLayout createDialogBase(Context context)
	{
		LinearLayout dialogBase = new LinearLayout(context);
		dialogBase.setOrientation(LinearLayout.VERTICAL);
		dialogBase.setGravity(Gravity.RIGHT + Gravity.BOTTOM);
		
		dialogBase.setOnTouchListener
		(
			new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Only ACTION_UP dismisses, but returning true for every action, including
					// ACTION_DOWN, is what keeps the later ACTION_UP of the gesture coming to this
					// listener.
					if(event.getAction() == MotionEvent.ACTION_UP)
						dismiss();
					return true;
				}
			}
		);
		
		return dialogBase;
	}
	
	private ListView createListView(Context context, OptionMenuListAdapter adapter)
	{
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(Color.LTGRAY));
		listView.setDividerHeight(1);
		listView.setVerticalFadingEdgeEnabled(false);
		
		listView.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					OptionMenuItem item;
					
					// The menu closes before any follow-up dialog or reset runs.
					dismiss();
					// The row object is the OptionMenuItem placed in m_list by getOptionMenuList.
					item = (OptionMenuItem) ((ListView) parent).getItemAtPosition(position);
					
					switch(item.getId())
					{
					case ID_RESET_DEFAULT:
						m_folderChooser.updateAllToDefault();
						break;
					case ID_ADD_FOLDER:
						// A folder can only be added when the current directory is writable;
						// otherwise an alert whose OK button has no listener simply closes.
						if(m_folderChooser.isCurrentDirWritable())
							new AddFolderDialog(m_folderChooser).show();
						else
						{
							new AlertDialog.Builder(m_folderChooser)
								.setMessage(R.string.add_folder_denied_message)
								.setTitle(R.string.add_folder_denied_title)
								.setPositiveButton(R.string.ok, null)
								.show();
						}
						break;
					}
				}
			}
		);
		
		return listView;
	}
	
	/**
	 * List order here is display order; neither item shows a check mark because hasCheck is false.
	 */
	private ArrayList getOptionMenuList(Activity activity)
	{
		OptionMenuItem	item;
		ArrayList		list;
		
		list = new ArrayList(14);
		
		item = new OptionMenuItem(this, ID_RESET_DEFAULT, R.drawable.folder_menu_default, R.string.folder_reset_default, false, false);
		list.add(item);
		
		item = new OptionMenuItem(this, ID_ADD_FOLDER, R.drawable.folder_menu_add, R.string.add_folder, false, false);
		list.add(item);
		
		return	list;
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
		return	m_showing;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window window;
		FolderChooser activity;
		LinearLayout topBase;
		LinearLayout bodyBase;
		ListView listView;
		LinearLayout.LayoutParams lp;
		
		window = getWindow();
		// The window sits at the top and spans the width, with a fully transparent background so
		// only the balloon is drawn.
		window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		window.setBackgroundDrawable(new ColorDrawable(0));
		
		activity = m_folderChooser;
		// onCreate runs inside super.show() on the first show, and show() sets the flag to true
		// afterwards.
		m_showing = false;
		
		m_dialogBase = createDialogBase(activity);
		topBase = SearchEngineBalloonHelper.createTopBase(activity, false);
		bodyBase = SearchEngineBalloonHelper.createBodyBase(activity, false);
		
		m_list = getOptionMenuList(activity);
		m_adapter = new OptionMenuListAdapter(this, m_list);
		listView = createListView(activity, m_adapter);
		
		// The list has a fixed width, 220 dp converted to pixels, and fills the body's height.
		bodyBase.addView(listView, Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), ViewGroup.LayoutParams.MATCH_PARENT));
		
		lp = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		// The negative 6 dp bottom margin pulls the next child up so the two pieces overlap.
		lp.bottomMargin = -Utility.getPixel(6);
		m_dialogBase.addView(bodyBase, lp);
		
		// Added after the body, so this 18 by 8 dp piece lies below it, inset 20 dp from the right
		// edge.
		lp = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		lp.rightMargin = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		lp.bottomMargin = Utility.getPixel(31);
		m_dialogBase.addView(topBase, lp);
		
		setContentView(m_dialogBase);
		
		// The window is made full-screen after the content is set, so the base catches touches
		// anywhere outside the balloon.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean	ret;
		
		// The menu key is always consumed here; it only closes the menu when it is showing, and
		// never opens it.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(m_showing)
				dismiss();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return	ret;
	}
	
	@Override
	public void show()
	{
		super.show();
		m_showing = true;
	}
	
	/**
	 * Holds the id, icon and title resource ids, and the check flags that getView reads to draw a
	 * row.
	 */
	class OptionMenuItem
	{
		public OptionMenuItem(FolderChooserOptionMenu menu, int id, int icon, int title, boolean hasCheck, boolean checkOn)
		{
			this.menu = menu;
			m_id = id;
			m_icon = icon;
			m_title = title;
			m_hasCheck = hasCheck;
			m_checkOn = checkOn;
		}
		
		public boolean getCheckOn()
		{
			return	m_checkOn;
		}
		
		public boolean getHasCheck()
		{
			return	m_hasCheck;
		}
		
		public int getIcon()
		{
			return	m_icon;
		}
		
		public int getId()
		{
			return	m_id;
		}
		
		public int getTitle()
		{
			return	m_title;
		}
		
		public void setCheckOn(boolean checkOn)
		{
			m_checkOn = checkOn;
		}
		
		public void setHasCheck(boolean hasCheck)
		{
			m_hasCheck = hasCheck;
		}
		
		public void setIcon(int icon)
		{
			m_icon = icon;
		}
		
		public void setTitle(int title)
		{
			m_title = title;
		}
		
		private int			m_id;
		private int			m_icon;
		private int			m_title;
		private boolean		m_hasCheck;
		private boolean		m_checkOn;
		
		private final FolderChooserOptionMenu	menu;
	}
	
	class OptionMenuListAdapter extends ArrayAdapter
	{
		public OptionMenuListAdapter(FolderChooserOptionMenu m, ArrayList list)
		{
			// Resource id 0 is passed because getView inflates option_menu_item itself.
			super(m.m_folderChooser, 0, list);
			menu = m;
			
			mInflater = (LayoutInflater) menu.m_folderChooser.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// A recycled row is reused as is; every field below is overwritten so no stale icon or
			// check remains.
			if (v == null)
			{
				v = mInflater.inflate(R.layout.option_menu_item, null);
			}
			
			OptionMenuItem item = (OptionMenuItem) getItem(position);
			if (item != null)
			{
				ImageView imageView;
				TextView textView;
				
				imageView = (ImageView)v.findViewById(R.id.icon);
				imageView.setImageResource(item.getIcon());
				
				textView = (TextView)v.findViewById(R.id.title);
				textView.setText(item.getTitle());
				
				imageView = (ImageView)v.findViewById(R.id.checkbox);
				// The check image is shown with the on or off drawable only for checkable items;
				// otherwise GONE removes its space from the row.
				if(item.getHasCheck())
				{
					imageView.setVisibility(View.VISIBLE);
					if(item.getCheckOn())
					{
						imageView.setImageResource(R.drawable.menu_check_on);
					}
					else
					{
						imageView.setImageResource(R.drawable.menu_check_off);
					}
				}
				else
				{
					imageView.setVisibility(View.GONE);
				}
			}
			
			return v;
		}
		private LayoutInflater mInflater = null;
		private final FolderChooserOptionMenu	menu;
	}
}
