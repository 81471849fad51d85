/*
 * Shows a dialog to add, edit or delete one speed dial entry, chosen by the type given at
 * construction. The constructor loads the entry stored under the given address, or keeps an empty
 * record when the address is null or empty or the lookup throws. onCreate then inflates the layout
 * for that type, fills the name and address fields from the record, and wires the buttons. The OK
 * button hands the whole dialog to SpeedDialDialogOKClickListener, which reads its fields, type
 * and record directly.
 */
package com.zendelor;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

class SpeedDialDialog extends Dialog {

	/**
	 * Type codes. The title and layout choices treat any value other than TYPE_ADD or TYPE_EDIT as
	 * a delete.
	 */
	public static final int TYPE_ADD = 1;
	public static final int TYPE_EDIT = 2;
	public static final int TYPE_DELETE = 3;
	
	ExsoulActivity m_activity;
	EditText m_nameEditText;
	EditText m_urlEditText;
	int m_type;
	SpeedDialData m_sdt;
	
	public SpeedDialDialog(ExsoulActivity activity, int type, String url) {
		super(activity);
		m_activity = activity;
		m_type = type;
		m_sdt = getSpeedDialData(url);
	}

	/**
	 * A lookup that throws leaves the fresh empty record in place, so an add starts from blank
	 * fields.
	 */
	private SpeedDialData getSpeedDialData(String url) {
		SpeedDialData sdd = new SpeedDialData();
		if( url != null && url.length() > 0 ) {
			SpeedDialDatabaseHelper helper = new SpeedDialDatabaseHelper(m_activity);
			try{
				sdd = helper.getSpeedDial(url);
			}
			catch(Exception e){
			}
		}
		return sdd;
	}
	
	
	
	private int getTitleResId() {
		if( m_type == TYPE_ADD ){
			return R.string.add_speed_dial;
		}
		else if( m_type == TYPE_EDIT ){
			return R.string.edit_speed_dial;
		}
		else{
			return R.string.delete_speed_dial;
		}
	}
	/**
	 * Add and edit share one layout, and every other type gets the delete layout.
	 */
	private View getView() {
		LayoutInflater layoutInflater = (LayoutInflater)m_activity.getSystemService( m_activity.LAYOUT_INFLATER_SERVICE );
		View view = null;
		if( m_type == TYPE_ADD ){
			view = layoutInflater.inflate(R.layout.add_edit_speed_dial_dialog, null);
		}
		else if( m_type == TYPE_EDIT ){
			view = layoutInflater.inflate(R.layout.add_edit_speed_dial_dialog, null);
		}
		else{
			view = layoutInflater.inflate(R.layout.delete_speed_dial_dialog, null);
		}
		return view;
	}
	
	 
	@Override
	public void dismiss() {
		super.dismiss();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getView();
		setTitle(getTitleResId());
		
		// findViewById gives null when the inflated layout has no such field, so the checks below
		// let layouts without a name or address field still work.
		m_nameEditText = (EditText)view.findViewById(R.id.add_edit_speed_dial_dialog_name);
		if( m_nameEditText != null ){
			// Each backslash-quote pair is turned back into a plain quote, then HTML entities are
			// decoded. For example, stored "Tom\'s &amp; co" shows as "Tom's & co".
			String title = Html.fromHtml(m_sdt.m_title.replaceAll("\\\\'", "'")).toString();
			m_nameEditText.setText(title);
		}
		
		m_urlEditText = (EditText)view.findViewById(R.id.add_edit_speed_dial_dialog_address);
		if( m_urlEditText != null ){
			// The address is shown without the tag that SpeedDial adds, then unescaped the same
			// way as the title.
			String url = SpeedDial.getUrlWithoutExsoulTag(m_sdt.m_url);
			url = Html.fromHtml(url.replaceAll("\\\\'", "'")).toString();
			m_urlEditText.setText(url);
			m_urlEditText.setHint(R.string.speed_dial_address_hint);
		}
		
		Button ok = (Button)view.findViewById(R.id.speed_dial_dialog_button_ok);
		ok.setOnClickListener( new SpeedDialDialogOKClickListener(this) );
		
		Button cancel = (Button)view.findViewById(R.id.speed_dial_dialog_button_cancel);
		cancel.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		

        // The keyboard is only forced open when there is a name field to type into.
        setContentView(view);
        if( m_nameEditText != null ){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}
	@Override
	public void show() {
		super.show();
	}
}
