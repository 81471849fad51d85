/*
 * Lets the user browse directories, starting at the "current_dir" extra when that is writable and
 * otherwise at the default download folder, which is created if missing. Tapping a listed folder
 * or the parent button moves mCurrentDir after a readability check, then updateNavigationParts and
 * updateFolderList refresh the path label, the parent button and the list together. OK returns
 * mCurrentDir as "result_dir" with RESULT_OK only if it is writable, and also stores it under
 * "download_directory" when "save_on_finish" is set. updateAll and updateAllToDefault move the
 * same way, but without the readability check.
 */
package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists only subdirectories of the current folder, keeping mCurrentDir, the path label, the parent
 * button and the list in step.
 */
public class FolderChooser extends Activity {
	private String mInitialDir;
	private String mDefaultDir;
	private TextView mCurrentFolderText;
	private ImageView mParentFoldreBtn;
	/**
	 * The folder shown on screen and the one returned on OK; it changes only through taps, the
	 * parent button and updateAll.
	 */
	String mCurrentDir;
	private ListAdapter mAdapter;
	FolderChooserOptionMenu mOptionMenu;
	/**
	 * Set from the optional "save_on_finish" extra, which defaults to false.
	 */
	boolean mSaveOnFinish;

	private void initListView() {
		ArrayList<File> list = new ArrayList<File>();

		// listFiles returns null for a missing or unreadable path, which here gives an empty list;
		// entries come in the order the file system gives, unsorted.
		File[] files = new File(mInitialDir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					list.add(file);
			}
		}

		mAdapter = new ListAdapter(this, list);

		ListView listView = (ListView) findViewById(R.id.folder_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				File file = (File) ((ListView) adapter).getItemAtPosition(pos);
				// Entering needs read access; otherwise an alert is shown and the current folder
				// stays the same.
				if (isReadableDir(file)) {
					mCurrentDir = file.getPath();
					updateNavigationParts(mCurrentDir);
					updateFolderList(mCurrentDir);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FolderChooser.this);
					builder.setMessage(R.string.access_denied_message)
							.setTitle(R.string.access_denied_title)
							.setPositiveButton(R.string.ok, null);

					builder.show();
				}
			}
		});
	}

	/**
	 * Null-safe because getParentFile returns null at the file system root.
	 */
	final boolean isReadableDir(File file) {
		return (file != null && file.isDirectory() && file.canRead());
	}

	private boolean isWritableDir(File file) {
		return (file != null && file.isDirectory() && file.canWrite());
	}

	private boolean isWritableDir(String dirPath) {
		return isWritableDir(new File(dirPath));
	}

	final void updateFolderList(String path) {
		// The adapter is reused: it is emptied and refilled with only the subdirectories of path.
		mAdapter.clear();

		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					mAdapter.add(file);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	final void updateNavigationParts(String currentFolderPath) {
		mCurrentFolderText.setText(currentFolderPath);

		File currentFoldre = new File(currentFolderPath);
		// For example "/sdcard" has parent "/", so the button is enabled, while "/" has no parent,
		// so it is greyed out and unclickable.
		String parentFoldre = currentFoldre.getParent();
		if (parentFoldre != null) {
			mParentFoldreBtn.setImageResource(R.drawable.parent_enable);
			mParentFoldreBtn.setClickable(true);
		} else {
			mParentFoldreBtn.setImageResource(R.drawable.parent_disable);
			mParentFoldreBtn.setClickable(false);
		}
	}

	public String getCurrentDir() {
		return mCurrentDir;
	}

	public boolean isCurrentDirWritable() {
		return isWritableDir(mCurrentDir);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.folder_chooser);

		mDefaultDir = Utility.getDefaultDownloadDir();
		File defaultDir = new File(mDefaultDir);
		if (!defaultDir.exists()) {
			try {
				// The result of mkdirs is ignored; if creation fails the folder stays missing, and
				// OK on it shows the access-error alert.
				defaultDir.mkdirs();
			} catch (Exception e) {
			}
		}

		// The starting intent must carry extras, since extras is used without a null check;
		// FileNameDialog always supplies "current_dir".
		Bundle extras = this.getIntent().getExtras();
		
		mInitialDir = extras.getString("current_dir");
		// A missing or non-writable starting folder falls back to the default folder, so OK works
		// at once.
		if (mInitialDir == null || !isWritableDir(mInitialDir))
			mInitialDir = mDefaultDir;

		mSaveOnFinish = extras.getBoolean("save_on_finish", false);

		mCurrentDir = mInitialDir;

		initListView();

		mOptionMenu = new FolderChooserOptionMenu(this);

		mParentFoldreBtn = (ImageView) findViewById(R.id.folder_back);
		mParentFoldreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File currentFoldre = new File(mCurrentDir);
				File parentFoldre = currentFoldre.getParentFile();
				if (isReadableDir(parentFoldre)) {
					mCurrentDir = parentFoldre.getPath();
					updateNavigationParts(mCurrentDir);
					updateFolderList(mCurrentDir);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FolderChooser.this);
					builder.setMessage(R.string.access_denied_message)
							.setTitle(R.string.access_denied_title)
							.setPositiveButton(R.string.ok, null);

					builder.show();
				}
			}
		});

		// Must be found before updateNavigationParts runs below, which writes into this view.
		mCurrentFolderText = (TextView) findViewById(R.id.folder_text);

		updateNavigationParts(mInitialDir);

		ImageView okBtn = (ImageView) findViewById(R.id.ok_btn);
		int padding = Utility.getPixel(4);
		okBtn.setPadding(0, padding, 0, padding);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation only checks read access, so write access is checked here, before the
				// folder is returned.
				if (isWritableDir(mCurrentDir)) {
					Intent data = new Intent();
					data.putExtra("result_dir", mCurrentDir);
					setResult(RESULT_OK, data);
					
					if (mSaveOnFinish) {
						SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(
								FolderChooser.this).edit();
						// commit writes the preference at once, before the toast and finish.
						prefs.putString("download_directory", mCurrentDir).commit();
						Toast toast = Toast.makeText(FolderChooser.this, R.string.saved_message, Toast.LENGTH_SHORT);
						toast.show();
					}

					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FolderChooser.this);
					builder.setMessage(R.string.access_error_message)
							.setTitle(R.string.access_denied_title)
							.setPositiveButton(R.string.ok, null);

					builder.show();
				}
			}
		});

		ImageView cancelBtn = (ImageView) findViewById(R.id.cancel_btn);
		padding = Utility.getPixel(5);
		cancelBtn.setPadding(0, padding, 0, padding);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView optionBtn = (ImageView) findViewById(R.id.option_btn);
		padding = Utility.getPixel(4);
		optionBtn.setPadding(0, padding, 0, padding);
		optionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOptionMenu.show();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets RESULT_CANCELED and no folder.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			mOptionMenu.show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * No access check happens here, so a missing or unreadable dir shows an empty list.
	 */
	public void updateAll(String dir) {
		mCurrentDir = dir;
		updateNavigationParts(mCurrentDir);
		updateFolderList(mCurrentDir);
	}
	
	public void updateAllToDefault(){
		updateAll(mDefaultDir);
	}

	class ListAdapter extends ArrayAdapter<File> {
		private LayoutInflater mInflater = null;

		public ListAdapter(Activity activity, ArrayList<File> items) {
			super(activity, 0, items);

			mInflater = (LayoutInflater) activity
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only an empty slot inflates a new folder_item row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.folder_item, null);
			}

			File file = getItem(position);

			// Every row gets the same folder icon and the folder's last path segment as its label.
			if (file != null) {
				ImageView img = (ImageView) convertView
						.findViewById(R.id.folder_icon);
				img.setImageResource(R.drawable.folder);

				TextView text = (TextView) convertView
						.findViewById(R.id.folder_name);
				text.setText(file.getName());
			}

			return convertView;
		}
	}
}
