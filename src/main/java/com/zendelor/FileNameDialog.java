/*
 * Shows a dialog where the user edits the file name of a pending download and picks its target
 * folder, then broadcasts a download-start intent with the item's details. The folder button
 * starts FolderChooser from the owning activity, and onChange rewrites the button label with a new
 * folder. On OK the full path is built from the button's current text, so the label is what
 * decides the target folder.
 */
package com.zendelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class FileNameDialog extends Dialog implements FolderChangeListener{
	/**
	 * Owner activity: it inflates the layout, starts the folder chooser and sends the broadcast,
	 * so it must outlive the dialog.
	 */
	Activity m_activity;
	EditText m_fileNameText;
	Button m_downloadDirBtn;
	DownloadItem m_item;
	
	public FileNameDialog(Activity activity, DownloadItem item)
	{
		super(activity);
		m_activity = activity;
		m_item = item;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void onChange(String dir) {
		// Must only be called after onCreate, because m_downloadDirBtn is assigned there and is
		// null before.
		m_downloadDirBtn.setText(dir);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  
		LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.file_name_choice_dialog, null);
		setTitle(R.string.download_file_title);
		
		m_fileNameText = (EditText) view.findViewById(R.id.file_name);
		// The name field starts with the item's own file name, so an unchanged OK keeps that name.
		m_fileNameText.setText(m_item.getFileName());
		m_fileNameText.setOnEditorActionListener(null);
		m_fileNameText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on focus gain and on focus loss, and puts the caret after the last
				// character with nothing selected, so typing appends to the prefilled name.
				m_fileNameText.setSelection(m_fileNameText.getText().length());
			}
		});
		
		// Read once here: the chooser always opens at this folder, even after onChange has put a
		// different folder on the button.
		final String downloadDir = ExsoulDownloadHelper.getDownloadDir(m_activity);
		m_downloadDirBtn = (Button) view.findViewById(R.id.download_dir);
		m_downloadDirBtn.setText(downloadDir);
		m_downloadDirBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_activity, FolderChooser.class);
				intent.putExtra("current_dir", downloadDir);
				// The request goes to m_activity, so the chosen folder comes back through the
				// activity, not this dialog.
				m_activity.startActivityForResult(intent, Utility.REQUEST_SHOW_FOLDER_CHOOSER);
			}
		});
		
		final Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String fileName = m_fileNameText.getText().toString();
				// An empty name skips the broadcast, but the dialog still closes below, so nothing
				// is downloaded.
				if (fileName != null && fileName.length() > 0)
				{
					// For example, button text "/sdcard/download" and name "a.txt" give
					// "/sdcard/download/a.txt".
					String path = m_downloadDirBtn.getText().toString() + "/" + fileName;
					
					Intent downloadStart = new Intent("com.zendelor.exsoulactivity.download_start");
					downloadStart.putExtra("url", m_item.getUrl());
					downloadStart.putExtra("file_name", fileName);
					downloadStart.putExtra("file_path", path);
					downloadStart.putExtra("mime_type", m_item.getMimeType());
					downloadStart.putExtra("cd", m_item.getCd());
					downloadStart.putExtra("is_image", m_item.getIsImage());
					downloadStart.putExtra("date", m_item.getDate());
					downloadStart.putExtra("user_agent", m_item.getUserAgent());
					// Only receivers holding ExsoulActivity.PERMISSION_DOWNLOAD_START get this
					// intent.
					m_activity.sendBroadcast(downloadStart, ExsoulActivity.PERMISSION_DOWNLOAD_START);
				}
				dismiss();
			}
		});
		
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setContentView(view);
	}
	
	@Override
	public void show() {
		super.show();
	}
}
