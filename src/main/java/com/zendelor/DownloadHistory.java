/*
 * Shows the download history stored in the database as a list, and keeps it current from
 * download-manager broadcasts; a receiver handles these and edits the adapter's rows in place.
 * Tapping a row opens its file. A long press builds a context menu whose entries depend on the
 * row's status: cancel, retry, open, or delete with or without the file. Clearing all history runs
 * on a single-thread executor behind a spinner dialog. The worker then posts back through a
 * Handler made on the UI thread, which reloads the list and dismisses the dialog. An edit flag,
 * toggled by OnClickEdit and read by the adapter, decides whether per-row delete buttons appear.
 */
package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadHistory extends Activity
{
	/**
	 * Holds the DownloadHistoryItem rows; it is package-visible because the receiver and the
	 * delete listener read it directly.
	 */
	DownloadHistoryListAdapter m_adapter;
	private DownloadHistoryReceiver m_receiver;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it run there;
	 * hideProgressDialog relies on this to touch views after work on the executor.
	 */
	private Handler m_guiThreadHandler;
	/**
	 * Has a single thread, so clear-all requests submitted back to back run one after another
	 * rather than in parallel.
	 */
	private ExecutorService m_execService;
	ProgressDialog m_progressDlg;
	/**
	 * Edit mode flag; the adapter reads this field directly while binding each row to decide
	 * whether the delete button shows.
	 */
	boolean m_showEditflg;

	DownloadHistoryOptionMenu mOptionMenu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_history);
		View.OnClickListener listener;
		
		// バリアブルの初期化
		m_showEditflg = false;
		m_execService = Executors.newSingleThreadExecutor();
		m_guiThreadHandler = new Handler();
		
		// 処理中表示用のDialog
		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDlg.setMessage(getText(R.string.msg_wait_a_moment));
        
		// アダプターにデータセット
		m_adapter = new DownloadHistoryListAdapter(this, getDownloadHistoryList());
		
		// リスナー登録
		m_receiver = new DownloadHistoryReceiver(this);
		// The three actions match the branches in DownloadHistoryReceiver: started inserts a row,
		// finished updates status and size, and progress_changed updates the bar.
		IntentFilter filter = new IntentFilter("com.zendelor.downloadmanager.list_finished");
		filter.addAction("com.zendelor.downloadmanager.list_started");
		filter.addAction("com.zendelor.downloadmanager.list_progress_changed");
		// Registered here and unregistered in onDestroy, so list updates arrive only while this
		// activity exists.
		registerReceiver(m_receiver, filter);
		
		// リスト表示
		initListView();

		// オプションメニュー表示を追加
		mOptionMenu = new DownloadHistoryOptionMenu(this);

		
		// オプションボタンのイベントリスナー登録
		ImageView btn_menu = (ImageView)findViewById(R.id.down_his_option_menu);
		btn_menu.setPadding(0, Utility.getPixel(4), 0, Utility.getPixel(4));
		btn_menu.setOnClickListener(new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mOptionMenu.show();
										}});
		
		// バックボタンのイベントリスナー登録
		ImageView btn_back = (ImageView)findViewById(R.id.down_his_back_button);
		btn_back.setPadding(0, Utility.getPixel(5), 0, Utility.getPixel(5));
		listener = new BackClickListener(this);
		btn_back.setOnClickListener(listener);
	}

 	/**
 	 * ダウンロード履歴を全て削除する
 	 */
 	final void clearAllDownloadHistory()
 	{

 		// Runs on the executor thread and swallows every failure. If the database cannot be opened
 		// it returns silently, and if the delete throws, the database is closed before returning.
 		// Either way the caller still goes on to hideProgressDialog, which reloads whatever the
 		// table now holds.
 		try
		{
			DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(this);
			SQLiteDatabase db = null;
	        try
	        {
	        	db = helper.getWritableDatabase();
	        }
	        catch (Exception e)
	        {
				return;
	        }
	
			try
			{
				helper.clearAllDownloadHistory(db);
			}
			catch (Exception e)
			{
				try
				{
					// Closed here as well, so a failed delete does not leave the database handle
					// open.
					db.close();
				}
				catch (Exception ex) {}

				return;
			}
			
			try
			{
				db.close();
			}
			catch (Exception e) {}

		}
		catch (Exception e) {}
		
 	}
 
 	
 	/**
 	 * リストビューを作成する。
 	 */
 	private void initListView()
 	{

 	    // Any failure while wiring up the list ends the activity without a message instead of
 	    // leaving a half-built screen.
 	    try
 	    {
			ListView lv  = (ListView)findViewById(R.id.down_his_list_view);
			lv.setAdapter(m_adapter);
			lv.setOnItemClickListener(new DownloadHistoryItemClickListener(this));
			// The listener and registerForContextMenu both route long presses on this list to
			// onCreateContextMenu below.
			lv.setOnCreateContextMenuListener(this);
			lv.setLongClickable(true);
			registerForContextMenu(lv);
		}
		catch (Exception e)
		{
			//エラーメッセージは出さずにFinishさせる。
			finish();
		}

	    
 	}
	
 	/**
 	 * 指定のファイルを開くことができるか否かを判定する。
 	 */
 	private boolean isIntentAvailable(String mimeType)
 	{
 		// Stays false if the package lookup throws, so openDownloadItem then starts nothing.
 		boolean result = false;
 	    try
 	    {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// An empty file URI is enough here because only the scheme and MIME type take part in
			// matching; the real file URI is built in openDownloadItem.
			Uri uri = Uri.fromParts("file", "", null);
			intent.setDataAndType(uri, mimeType);
			PackageManager mgr = getPackageManager();

			List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// True when at least one activity can view this type as a default handler; for
			// example, a type with no installed viewer gives an empty list and false.
			if (list.size() > 0)
	        {
	            result = true;
	        }

		}
		catch (Exception e)
		{
		}
 	    
 	    return result;
 	}
 	
/**
 * 編集状態のイベントリスナ	 
 */
	public void OnClickEdit() {
		// Flips the flag; notifyDataSetChanged makes getView rebind every visible row, so delete
		// buttons appear or vanish at once.
		m_showEditflg = m_showEditflg?false:true;
		m_adapter.notifyDataSetChanged();
	}
 	
	
	/**
 	 * DBからダウンロード履歴を取得
 	 * 
	 */
	public ArrayList getDownloadHistoryList()
	{
		// Returns null, not an empty list, when the database cannot be opened or the query fails;
		// renewDownloadHistoryList then keeps the rows already shown. The capacity of 300 is only
		// a sizing hint.
		ArrayList list = new ArrayList(300);
		DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(this);
		SQLiteDatabase db = null;
        try
        {
        	db = helper.getReadableDatabase();
        }
        catch (Exception e)
        {
			return null;
        }
		
		// Newest first by dhDate; the column order here fixes the cursor indexes 0 to 7 read in
		// the loop below.
		StringBuilder sb = new StringBuilder()
		.append(" SELECT DISTINCT")
		.append(" No")
		.append(" ,dhFullPath")
		.append(" ,dhMimeType")
		.append(" ,dhCD")
		.append(" ,dhFileSize")
		.append(" ,dhStatus")
		.append(" ,dhUrl")
		.append(" ,dhDate")
		.append(" FROM DownloadHistoryTable order by dhDate desc;");

		String query = sb.toString();
		Cursor c = null;
		try
		{
			c = db.rawQuery(query, null);
			c.moveToFirst();
	
			// At most 1000 rows are loaded; a table of 1500 rows yields the 1000 with the latest
			// dates.
			int maxCoint = c.getCount();
			if (maxCoint > 1000) {
				maxCoint = 1000;
			}
			for (int i=0; i<maxCoint; ++i)
			{
				DownloadHistoryItem item = new DownloadHistoryItem();
				// Indexes follow the SELECT order: 0 No, 1 dhFullPath, 2 dhMimeType, 3 dhCD, 4
				// dhFileSize, 5 dhStatus, 6 dhUrl, 7 dhDate.
				item.setNo(c.getInt(0));
				item.setFilePath(c.getString(1));
				item.setMimeType(c.getString(2));
				item.setCD(c.getString(3));
				item.setFileSize(c.getInt(4));
				item.setStatus(c.getInt(5));
				item.setUrl(c.getString(6));
				item.setDate(c.getString(7));
				list.add(item);
				c.moveToNext();
			}
			c.close();
		}
		catch (Exception e)
		{
			if (c != null)
				c.close();
			db.close();

			return null;
		}
		
		db.close();

		
		return list;
		
	}

	/**
	 * 処理終了後、リストを再読み込みして進捗ダイアログを隠す。
	 */
	public void hideProgressDialog()
	{

		// Called from the executor thread once clearing ends; the reload and the dismiss both
		// touch views, so they are posted to the UI-thread handler rather than run here.
		Runnable r = new Runnable()
		{
			public void run()
			{
				renewDownloadHistoryList();
				if (m_progressDlg != null)
				{
					m_progressDlg.dismiss();
				}
			}
		};

		m_guiThreadHandler.post(r);
		
	}
	
	/**
	 * 現在編集モードか否かを返す
	 */
	public boolean isEditMode()
	{
		return m_showEditflg;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// On the folder chooser's RESULT_OK, the "result_dir" extra is passed to
		// FolderChangeNotifier.
		if (requestCode == Utility.REQUEST_SHOW_FOLDER_CHOOSER) {
			if (resultCode == RESULT_OK) {
				String dir_path = data.getStringExtra("result_dir");
				FolderChangeNotifier.getInstance().onChange(dir_path);
			}
		}
		
	}

	public void onClearAll()
	{
		// Shown before the task is submitted, so the spinner is up for the whole delete; the
		// worker's last step, hideProgressDialog, takes it down.
		m_progressDlg.show();

		Runnable r = new Runnable()
		{
			public void run()
			{
				// The order matters: the reload inside hideProgressDialog must follow the delete
				// so that the list comes back reflecting the cleared table.
				clearAllDownloadHistory();
				hideProgressDialog();
            }
        };
    
        m_execService.submit(r);

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The cast holds because this menu is registered only for the history ListView; position
		// indexes the adapter's current rows.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		ListView lv = (ListView)v;
		final DownloadHistoryItem item = (DownloadHistoryItem)lv.getItemAtPosition(acmi.position);
		menu.setHeaderTitle(item.getUrl());
		// Running rows get cancel and delete. Failed or canceled rows get retry and delete. Any
		// other status gets open, retry, delete, and delete with file.
		if (item.getStatus() == ExsoulDownloadManager.STATUS_DOWNLOADING)
		{
			MenuItem mi = menu.add(getText(R.string.download_cancel_floating_menu));
			mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				public boolean onMenuItemClick(MenuItem menuItem)
				{
					// Cancel is only requested here, by broadcast keyed on the row's No; the row
					// itself changes when a list_finished broadcast reaches the receiver.
					Intent intent = new Intent("com.zendelor.downloadmanager.download_canceled");
					intent.putExtra("no", item.getNo());
					sendBroadcast(intent);
					return false;
				}});
			mi = menu.add(getText(R.string.download_his_delete_dialog));
			// Both flags false: only the database row is removed, with no file deletion and no
			// dialog.
			mi.setOnMenuItemClickListener(new DownloadHistoryItemDeleteClickListener(this, item, false, false));
		}
		else if (item.getStatus() == ExsoulDownloadManager.STATUS_ERROR
				|| item.getStatus() == ExsoulDownloadManager.STATUS_CANCELED)
		{
			MenuItem mi = menu.add(getText(R.string.download_his_retry));
			mi.setOnMenuItemClickListener(new MenuRetryClickListener(this,
																	 item.getUrl(),
																	 item.getMimeType(),
																	 item.getCd()));
			mi = menu.add(getText(R.string.download_his_delete_dialog));
			mi.setOnMenuItemClickListener(new DownloadHistoryItemDeleteClickListener(this, item, false, false));
		}				
		else
		{
			MenuItem mi = menu.add(getText(R.string.download_his_open));
			mi.setOnMenuItemClickListener(new MenuOpenClickListener(this, item.getFilePath(), item.getMimeType()));
			mi = menu.add(getText(R.string.download_his_retry));
			mi.setOnMenuItemClickListener(new MenuRetryClickListener(this,
																	 item.getUrl(),
																	 item.getMimeType(),
																	 item.getCd()));
			mi = menu.add(getText(R.string.download_his_delete_dialog));
			mi.setOnMenuItemClickListener(new DownloadHistoryItemDeleteClickListener(this, item, false, false));
			mi = menu.add(getText(R.string.download_his_delete_dialog_with_file));
			// fileDelete true with confirm false removes the row, the file and its gallery entry
			// at once, without the dialog that the edit-mode button shows.
			mi.setOnMenuItemClickListener(new DownloadHistoryItemDeleteClickListener(this, item, true, false));
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
    	try {
        	// Caught because unregistering a receiver that is not registered throws
        	// IllegalArgumentException.
        	unregisterReceiver(m_receiver);
    	} catch (Exception e) {}
		// A clear-all still running finishes on the executor, which then ends; its dialog goes now.
		m_progressDlg.dismiss();
		m_execService.shutdown();
    }

	/**
	 * スマートフォンのバックキーを割り当てる
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back and menu keys are reported as handled; every other key is passed to the superclass,
	    // and its result is returned.
	    boolean result = true;
	    
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:		//バックキー
			finish();
			break;
		// It opens the same option menu as the on-screen button.
		case KeyEvent.KEYCODE_MENU:						//メニューキー
			mOptionMenu.show();
			break;
			
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}
	
 	/**
 	 * ダウンロード済みファイルを開く。
 	 */
 	public void openDownloadItem(String filePath, String mimeType)
 	{
 		// A missing file shows an alert and stops. An existing file whose type no app can view is
 		// ignored, because isIntentAvailable guards startActivity.
 		File file = new File(filePath);
 		if (!file.exists())
 		{
 			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.download_his_file_not_exists_dialog);
			dialog.setTitle(R.string.download_url_dialog_title);
			dialog.setPositiveButton(R.string.ok, null);
			dialog.show();
 		}
 		else
 		{
			if (isIntentAvailable(mimeType))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, mimeType);
				startActivity(intent);
			}
 		}
 		
 	}
 	

 	/**
 	 * アダプタのリストを再読み込み。
 	 */
 	public void renewDownloadHistoryList()
 	{
		// Rereads the whole table and replaces the adapter's contents in place, so the ListView
		// keeps the same adapter. On a null result the current rows stay as they are.
		ArrayList newHistoryList = getDownloadHistoryList();
		DownloadHistoryListAdapter adapter = m_adapter;

		if (newHistoryList != null)
		{
			adapter.clear();
			int listSize = newHistoryList.size();
			for (int i=0; i<listSize; i++)
			{
				DownloadHistoryItem item = (DownloadHistoryItem)newHistoryList.get(i);
				adapter.add(item);
			}

			adapter.notifyDataSetChanged();
		}
 	}
 	
}
