/*
 * Binds each DownloadHistoryItem to a download_history_row view, reusing recycled views. Every
 * widget's visibility is set on each bind, so a reused row carries no state from its last item. A
 * row shows the icon of the first app able to view the item's type, the file name and the source
 * URL. It adds the size only when complete, and a progress bar and stop button only while
 * downloading. The delete button appears only in the activity's edit mode and never for a running
 * download; it removes row and file after a confirmation dialog.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadHistoryListAdapter extends ArrayAdapter
{
    final DownloadHistory history;

	private LayoutInflater mInflater = null;
	
	public DownloadHistoryListAdapter(DownloadHistory downloadHistory, ArrayList history)
	{
		super(downloadHistory, 0, history);
        this.history = downloadHistory;
		mInflater = (LayoutInflater)downloadHistory.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		if (convertView != null)
		{
			view = convertView;
		}
		else
		{
			view = mInflater.inflate(R.layout.download_history_row, null);
		}
		
		final DownloadHistoryItem item = (DownloadHistoryItem)getItem(position);
		if (item != null)
		{
			ImageView iconImageView = (ImageView)view.findViewById(R.id.down_his_row_icon);

			// ファイルの種類に応じたアイコン
			try
			{
				// ユーザーが選択したファイルと関連づけられているアプリケーションの取得
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromParts("file", "", null);
				intent.setDataAndType(uri, item.getMimeType());
				PackageManager mgr = history.getPackageManager();
	
				// 表示可能なアプリケーションがある場合
				List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				// Uses the icon of the first resolved activity, or a fixed unknown icon when none
				// resolves. Lookup failures are swallowed so the rest of the row still binds.
				if (list.size() > 0) {
					ResolveInfo info = list.get(0);
					Drawable drawable = info.activityInfo.loadIcon(mgr);
					iconImageView.setImageDrawable(drawable);
				} else {
					Drawable drawable = history.getResources().getDrawable(R.drawable.download_history_icon_unknown);
					iconImageView.setImageDrawable(drawable);
				}
			}
			catch (Exception e) {}

			// ファイル名
			TextView fileNameTextView = (TextView)view.findViewById(R.id.down_his_row_file_name);
			File tempFile = new File(item.getFilePath());
			// Shows only the last path segment, so a path ending in /Download/a.jpg displays
			// a.jpg.
			fileNameTextView.setText(tempFile.getName());

			// ダウンロード元URL
			TextView urlTextView = (TextView)view.findViewById(R.id.down_his_row_dl_url);
			urlTextView.setText(item.getUrl());
	
			// ファイルサイズ
			TextView fileSizeTextView = (TextView)view.findViewById(R.id.down_his_row_file_size);
			fileSizeTextView.setText(Utility.getFileSizeString(item.getFileSize()));
			// File size is shown only for a completed download.
			if (item.getStatus() == ExsoulDownloadManager.STATUS_COMPLETE) {
				fileSizeTextView.setVisibility(View.VISIBLE);
			} else {
				fileSizeTextView.setVisibility(View.GONE);
			}
			
			// プログレスバー
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.down_his_row_progress);
			// The progress bar appears only while downloading. Its value comes from
			// list_progress_changed broadcasts.
			if (item.getStatus() != ExsoulDownloadManager.STATUS_DOWNLOADING)
			{
				progressBar.setVisibility(View.GONE);
			}
			else
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(item.getProgress());
			}
			
			// ステータス
			TextView statusTextView = (TextView)view.findViewById(R.id.down_his_row_status);
			statusTextView.setText(Utility.getDownloadStatusString(history, item.getStatus(), item.getProgress()));
			
			// 進捗中のアイテムのキャンセルボタン
			ImageView stopButton = (ImageView)view.findViewById(R.id.down_his_row_stop_button);
			if (item.getStatus() == ExsoulDownloadManager.STATUS_DOWNLOADING)
			{
				stopButton.setVisibility(View.VISIBLE);
				// A fresh listener is attached on each bind because a recycled view may now hold a
				// different item; the broadcast carries this item's No.
				stopButton.setOnClickListener(new View.OnClickListener()
											{
												public void onClick(View v)
												{
													Intent intent = new Intent("com.zendelor.downloadmanager.download_canceled");
													intent.putExtra("no", item.getNo());
													history.sendBroadcast(intent);
												}});
			}
			else
			{
				stopButton.setVisibility(View.GONE);
			}
			

			// 進捗以外のアイテムの削除ボタン
			ImageView deleteButton = (ImageView)view.findViewById(R.id.down_his_row_delete_button);
			// Reads the activity's edit flag directly, so toggling it and calling
			// notifyDataSetChanged is enough to update the buttons.
			if (history.m_showEditflg == true	//編集モード 
			    && item.getStatus() != ExsoulDownloadManager.STATUS_DOWNLOADING)
			{
				deleteButton.setVisibility(View.VISIBLE);
				// Passes true for both file deletion and confirmation, unlike the context-menu
				// delete items, which skip the dialog.
				deleteButton.setOnClickListener(new DownloadHistoryItemDeleteClickListener(history, item, true, true));
			}
			else
			{
				deleteButton.setVisibility(View.GONE);
			}
		}

		return view;
	}
	
	
}
