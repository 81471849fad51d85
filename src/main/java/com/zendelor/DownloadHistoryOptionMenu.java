/*
 * A full-screen dialog with a transparent background that draws a balloon-shaped menu of three
 * download history actions and routes each choice back to the owning DownloadHistory activity. It
 * keeps its own m_showing flag in place of Dialog's state: show sets it and dismiss clears it. The
 * menu key, or a touch released outside the list, closes the menu. On every display, show also
 * refreshes the Edit row's check mark from the activity's edit mode.
 */
package com.zendelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import java.util.ArrayList;

class DownloadHistoryOptionMenu extends Dialog {
	
	public static final int ID_DOWNLOAD_FOLDER = 1;
	public static final int ID_EDIT = 2;
	public static final int ID_CLEAR_ALL = 3;

	/**
	 * Backs the isShowing override, so callers see this flag rather than Dialog's own state.
	 */
	private boolean m_showing;
	private LinearLayout m_dialogBase;
	
	private OptionMenuListAdapter m_adapter;
	private ArrayList m_list;
	
	// 吹き出し
	public static final int BALLOON_BASE_WIDTH = 220;
	public static final int BALLOON_BODY_TOP_MARGIN = 80;
	public static final int BALLOON_TOP_RIGHT_MARGIN = 20;
	
	DownloadHistory m_downloadHistory;

	
	DownloadHistoryOptionMenu(DownloadHistory context) {
		super(context, R.style.dialog);
		m_downloadHistory = context;
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * One menu row. m_id selects the action in OptionMenuItemClickListener, m_icon and m_title are
	 * resource ids, and m_hasCheck decides whether the row shows a check mark that reflects
	 * m_checkOn.
	 */
	class OptionMenuItem {
		private int m_id;
		private int m_icon;
		private int m_title;
		private boolean m_hasCheck;
		private boolean m_checkOn;
		
		public OptionMenuItem(int anid, int anicon, int atitle, boolean b1, boolean b2) {
			m_id = anid;
			m_icon = anicon;
			m_title = atitle;
			m_hasCheck = b1;
			m_checkOn = b2;
		}
		
		public boolean getCheckOn() {
			return m_checkOn;
		}

		public boolean getHasCheck() {
			return m_hasCheck;
		}

		public int getIcon() {
			return m_icon;
		}

		public int getId() {
			return m_id;
		}

		public int getTitle() {
			return m_title;
		}

		public void setCheckOn(boolean checkOn) {
			m_checkOn = checkOn;
		}

		public void setHasCheck(boolean hasCheck) {
			m_hasCheck = hasCheck;
		}

		public void setIcon(int icon) {
			m_icon = icon;
		}

		public void setTitle(int title) {
			m_title = title;
		}


		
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		window.setBackgroundDrawable(new ColorDrawable(0));
		DownloadHistory context = m_downloadHistory;
		// onCreate runs inside the first super.show() call, so show replaces this false with true
		// right afterwards.
		m_showing = false;
		m_dialogBase = createDialogBase(context);
		LinearLayout layout;
		LinearLayout body;
		layout = SearchEngineBalloonHelper.createTopBase(context, false);
		body = SearchEngineBalloonHelper.createBodyBase(context, false);


		m_list = getOptionMenuList(context);
		m_adapter = new OptionMenuListAdapter(this, m_list);
		ListView listView = createListView(context, m_adapter);
		body.addView(listView, Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout.LayoutParams lp;
		lp = Utility.layoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The base stacks its children vertically with right and bottom gravity, so this body sits
		// above the 18 by 8 piece from createTopBase. The negative bottom margin lets the two
		// overlap slightly.
		lp.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		lp.bottomMargin = -Utility.getPixel(6);
		m_dialogBase.addView(body, lp);
		lp = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		lp.rightMargin = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		// The BALLOON_TOP_RIGHT_MARGIN right margin sets that piece in from the right edge, and
		// the bottom margin of 31 lifts the pair off the bottom of the window.
		lp.bottomMargin = Utility.getPixel(31);
		m_dialogBase.addView(layout, lp);
		
		setContentView(m_dialogBase);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
	}


	@Override
	public void show()
	{
		super.show();
		m_showing = true;
		// Index 1 is the ID_EDIT item because of the order in getOptionMenuList; reordering that
		// list would tick a different row.
		OptionMenuItem im = (OptionMenuItem)m_list.get(1);
		im.setCheckOn(m_downloadHistory.isEditMode());
		m_adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key is consumed even when the menu is not showing, because super.onKeyDown
			// is never called for it.
			if (m_showing)
				dismiss();
			ret = true;
		}
		else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}

	private LinearLayout createDialogBase(Context context) {
        LinearLayout base = new LinearLayout(context);
        base.setOrientation(LinearLayout.VERTICAL);
        base.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        base.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				// Touches the list does not consume reach the base. Returning true keeps the whole
				// gesture here, so its ACTION_UP arrives and closes the menu.
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
        return base;
    }
	
	private ArrayList getOptionMenuList(Activity aContext) 
	{
		// Only the ID_EDIT item has a check mark; the other two are plain actions.
		ArrayList list = new ArrayList(14);
		list.add(new OptionMenuItem(ID_DOWNLOAD_FOLDER, R.drawable.download_folder, R.string.folder_browse, false, false));
		list.add(new OptionMenuItem(ID_EDIT, R.drawable.download_bookmark, R.string.bookmark_text_edit, true, false));
		list.add(new OptionMenuItem(ID_CLEAR_ALL, R.drawable.download_clear_all, R.string.menu_clear_all, false, false));
		
		return list;
	}
	
	private ListView createListView(Context context, OptionMenuListAdapter adapter) {
        final ListView view = new ListView(context);
        view.setAdapter(adapter);
        view.setDivider(new ColorDrawable(Color.LTGRAY));
        view.setDividerHeight(1);
        view.setVerticalFadingEdgeEnabled(false);
        view.setOnItemClickListener(new OptionMenuItemClickListener(this));
        return view;
    }
	
	class OptionMenuItemClickListener implements AdapterView.OnItemClickListener{

		final DownloadHistoryOptionMenu menu;

		OptionMenuItemClickListener(DownloadHistoryOptionMenu menu) {
			
			this.menu = menu;
		}

		public void onItemClick(AdapterView parent, View view, int position, long id){
            // The dialog is dismissed first, so it is closed before the folder chooser starts or
            // the edit or clear-all action runs.
            menu.dismiss();
            switch(((OptionMenuItem)parent.getItemAtPosition(position)).getId())
            {
            case ID_DOWNLOAD_FOLDER:
			{
				Intent intent = new Intent(menu.m_downloadHistory, FolderChooser.class);
				intent.putExtra("current_dir", ExsoulDownloadHelper.getDownloadDir(menu.m_downloadHistory));
                intent.putExtra("save_on_finish", true);
				// The result comes back through DownloadHistory.onActivityResult.
				menu.m_downloadHistory.startActivityForResult(intent, Utility.REQUEST_SHOW_FOLDER_CHOOSER);
			}
				break;
			case ID_EDIT:
				menu.m_downloadHistory.OnClickEdit();
				break;
			case ID_CLEAR_ALL:
				menu.m_downloadHistory.onClearAll();
				break;
            }
		}
	}

	 class OptionMenuListAdapter extends ArrayAdapter 
    {
        private LayoutInflater mInflater = null;

        final DownloadHistoryOptionMenu menu;

        public OptionMenuListAdapter(DownloadHistoryOptionMenu menu, ArrayList list) {
            super(menu.m_downloadHistory, 0, list);
            this.menu = menu;
	    	mInflater = (LayoutInflater) menu.m_downloadHistory.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Build container.
        	if(convertView == null)
        	{
        		// The row is inflated with no parent. A recycled convertView is reused as is, and
        		// its icon, title and check state are set again below, so nothing carries over
        		// from the previous row.
        		convertView = mInflater.inflate(R.layout.download_option_menu_item, null);
        	}
        	OptionMenuItem item = (OptionMenuItem) getItem(position);
            
            if(item != null)
            {
	            ((ImageView)convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
	            ((TextView)convertView.findViewById(R.id.title)).setText(item.getTitle());
	            ImageView imageButton = ((ImageView)convertView.findViewById(R.id.check));
	            // The check image shows only for items with hasCheck, switched between on and off
	            // by getCheckOn. Other rows hide it with GONE so it takes no space.
	            if(item.getHasCheck() == true) {
					imageButton.setVisibility(View.VISIBLE);
	        		if(item.getCheckOn() == true)
	        		{
	        			imageButton.setImageResource(R.drawable.download_check_on);
	        		}
	        		else
	        		{
	        			imageButton.setImageResource(R.drawable.download_check_off);
	        		}
	        	} else {
	        		imageButton.setVisibility(View.GONE);
	        	}
            }
        	return convertView;
        }
    }
}
