/*
 * An activity listing bookmarks read from a SQLite table, under a first row that offers to add the
 * page whose title and URL arrived in the launching intent. Tapping rows goes to
 * ItemClickListener; a long press on a bookmark row opens a context menu of open, share, edit and
 * delete actions. Importing runs an ImportRunnable on a single background thread while a spinner
 * shows, and hideProgressDialog hands the list reload and the spinner's dismissal back to the GUI
 * thread through a Handler. Ads and a purchase button appear only while no license key is recorded
 * in the shared preferences.
 */
package com.zendelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bookmark extends Activity {
    /**
     * Row types: ADD marks the leading add row, BOOKMARK a stored bookmark; getBookmarkList
     * produces only these two.
     */
    public static final int BOOKMARK_TYPE_ADD = 0;
    public static final int BOOKMARK_TYPE_BOOKMARK = 2;
    public static final int BOOKMARK_TYPE_FOLDER = 1;
    public static final String BOOKMARK_BELONG_ROOT = "ROOT";

    BookmarkOptionMenu mOptionMenu;
    ProgressDialog m_progressDlg;
    private ListAdapter m_adapter;
    /**
     * A single-thread executor, so an import started while another runs waits its turn.
     */
    private ExecutorService m_execService;
    /**
     * Created in onCreate, so posted work runs on the thread that created the activity.
     */
    private Handler m_guiThreadHandler;
    private boolean m_showEditflg;
    /**
     * m_titleToSave and m_urlToSave come from the TITLE_TO_SAVE and URL_TO_SAVE extras in
     * onCreate.
     */
    private String m_titleToSave;
    private String m_urlToSave;

    private void initListView() {
        m_adapter = new ListAdapter(this, getBookmarkList(), m_showEditflg);
        ListView listView = (ListView) findViewById(R.id.bookmark_listview);
        listView.setAdapter(m_adapter);
        // The click listener gets the page to save, so the add row can store it.
        listView.setOnItemClickListener(new ItemClickListener(this, m_adapter, m_titleToSave, m_urlToSave));
        listView.setOnCreateContextMenuListener(this);
        listView.setLongClickable(true);
        // A long press on a row then calls this activity's onCreateContextMenu.
        registerForContextMenu(listView);
    }

    /**
     * Flips edit mode and asks the list to draw its rows again.
     */
    public void OnClickEdit() {
        m_showEditflg = !m_showEditflg;
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Returns the add row followed by every row read from BookmarkTable, or null if the database
     * cannot be opened or queried. With two stored bookmarks the list holds three items, the add
     * row at index 0.
     */
    public ArrayList getBookmarkList() {
        int i;
        ArrayList list;
        list = new ArrayList(300);
        BookmarkItem addItem = new BookmarkItem();
        addItem.setType(BOOKMARK_TYPE_ADD);
        addItem.setTitle(getText(R.string.add_bookmark).toString());
        // The add row carries the URL passed in, which may be null when the extra was absent.
        addItem.setUrl(m_urlToSave);
        list.add(addItem);
        i = 0;
        BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(this);
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception e) {
            return null;
        }

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT");
        sql.append(" bTitle");
        sql.append(" ,bUrl");
        // The query reads at most 999 rows, in the table's own order.
        sql.append(" FROM BookmarkTable limit 999;");
        try
        {
            Cursor cursor = db.rawQuery(sql.toString(), null);
            // The loop runs getCount times and advances after each row, so an empty table adds
            // nothing and the cursor never steps past the last row.
            cursor.moveToFirst();
            int count = cursor.getCount();
            for(; i < count; i++)
            {
                BookmarkItem item = new BookmarkItem();
                item.setType(BOOKMARK_TYPE_BOOKMARK);
                item.setTitle(cursor.getString(0));
                item.setUrl(cursor.getString(1));
                list.add(item);
                cursor.moveToNext();
            }

            cursor.close();
        }
        catch(Exception exception)
        {
            // On a failed query the database is closed and null returned; renewBookmarkList then
            // leaves the shown rows as they are.
            db.close();
            return null;
        }
        db.close();
        return list;
    }

    /**
     * Posting to the GUI handler makes this callable from the import thread; the list is reloaded
     * before the spinner is dismissed.
     */
    public void hideProgressDialog()
    {
        m_guiThreadHandler.post(new Runnable()
        {
            public void run()
            {
                Bookmark.this.renewBookmarkList(Bookmark.this);
                if (m_progressDlg != null)
                    m_progressDlg.dismiss();
            }
        });
    }

    public boolean isEditMode()
    {
        return m_showEditflg;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmark);
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // license_key_installed decides whether ads and the purchase button are shown.
        boolean flag = sharedpreferences.getBoolean("license_key_installed", false);
        // On SDK 9 and later, a recorded key whose package is no longer installed is cleared from
        // the preferences, so it counts as absent from then on.
        if (Build.VERSION.SDK_INT >= 9)
        {
            // forget the license flag when the key package is gone
            if (flag)
            {
                try
                {
                    getPackageManager().getPackageInfo("com.zendelor.licensekey", 128);
                }
                catch(PackageManager.NameNotFoundException namenotfoundexception)
                {
                    sharedpreferences.edit().putBoolean("license_key_installed", false).commit();
                    flag = false;
                }
            }
            // An ad is added only without a key and when the ad ratio modulo 10 is 1; a null
            // AdView leaves the slot empty.
            if(!flag && (AdmobHelper.getAdShowRatio() % 10 == 1))
            {
                LinearLayout linearlayout = (LinearLayout)findViewById(com.zendelor.R.id.adview);
                AdView adview = AdmobHelper.getAdView(this);
                if(adview != null)
                    linearlayout.addView(adview, Utility.layoutParams(-1, -2));
            }
        }

        Bundle extras = getIntent().getExtras();
        // getExtras is read directly, so this activity expects to be started with the two save
        // extras.
        m_titleToSave = extras.getString("TITLE_TO_SAVE");
        m_urlToSave = extras.getString("URL_TO_SAVE");
        m_showEditflg = false;
        m_execService = Executors.newSingleThreadExecutor();
        m_guiThreadHandler = new Handler();
        m_progressDlg = new ProgressDialog(this);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDlg.setMessage(getText(R.string.bookmark_importing));
        // The list is built only after the extras are read, since the add row uses m_urlToSave.
        initListView();
        mOptionMenu = new BookmarkOptionMenu(this);

        ImageView optionimage = (ImageView)findViewById(R.id.optionimage);
        optionimage.setPadding(0, Utility.getPixel(4), 0, Utility.getPixel(4));
        optionimage.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                mOptionMenu.show();
            }
        });

        ImageView backimage = (ImageView)findViewById(R.id.backimage);
        backimage.setPadding(0, Utility.getPixel(5), 0, Utility.getPixel(5));
        backimage.setOnClickListener(new BackClickListener(this));
        ImageView buyingimage = (ImageView)findViewById(com.zendelor.R.id.buyingimage);
        // With a key the purchase button is hidden (visibility 8 is View.GONE); without one it
        // opens the key's market page, if a market app is available.
        if(flag){
        	buyingimage.setVisibility(8);
        } else {
            buyingimage.setPadding(0, Utility.getPixel(4), 0, Utility.getPixel(4));
            buyingimage.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                	if(Utility.isMarketAvailable(Bookmark.this, true)){
                		Uri uri = Uri.parse("market://details?id=com.zendelor.licensekey");
                		Intent intent = new Intent("android.intent.action.VIEW", uri);
                		startActivity(intent);
                	}
                }
            });
        }
    }

    /**
     * info.position counts the add row too, so it indexes the list as shown.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        BookmarkItem bookmarkItem = (BookmarkItem)((ListView)view).getItemAtPosition(info.position);
        // Only stored bookmarks get menu entries; a long press on the add row shows an empty menu.
        if(bookmarkItem.getType() == BOOKMARK_TYPE_BOOKMARK)
        {
            menu.setHeaderTitle(bookmarkItem.getTitle());
            menu.add(getText(R.string.bookmark_open)).setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(this, bookmarkItem.getUrl(), false, false));
            menu.add(getText(R.string.bookmark_open_new_window)).setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(this, bookmarkItem.getUrl(), true, false));
            menu.add(getText(R.string.bookmark_open_background)).setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(this, bookmarkItem.getUrl(), true, true));
            menu.add(getText(R.string.bookmark_add_speed_dial)).setOnMenuItemClickListener(new ConMenuAddToSpeedDialClickListener(this, bookmarkItem.getTitle(), bookmarkItem.getUrl()));
            menu.add(getText(R.string.bookmark_edit)).setOnMenuItemClickListener(new ItemEditClickListener(this, m_adapter, bookmarkItem.getTitle(), bookmarkItem.getUrl()));
            menu.add(getText(R.string.bookmark_add_shortcut)).setOnMenuItemClickListener(new AddShortCutClickListener(this, bookmarkItem.getTitle(), bookmarkItem.getUrl()));
            menu.add(getText(R.string.bookmark_share_link)).setOnMenuItemClickListener(new ShareLinkClickListener(this, bookmarkItem.getTitle(), bookmarkItem.getUrl()));
            menu.add(getText(R.string.bookmark_copy_url)).setOnMenuItemClickListener(new CopyLinkClickListener(this, bookmarkItem.getUrl()));
            menu.add(getText(R.string.bookmark_delete)).setOnMenuItemClickListener(new ItemDeleteClickListener(this, m_adapter, bookmarkItem.getTitle(), bookmarkItem.getUrl()));
        }
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    /**
     * The spinner is shown before the task is queued, so it is already up when the import calls
     * hideProgressDialog.
     */
    public void onImportFromAndroid()
    {
        m_progressDlg.show();
        ImportRunnable importRunnable = new ImportRunnable(this);
        m_execService.submit(importRunnable);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // An import still running finishes on the executor, which then ends; its dialog goes now.
        m_progressDlg.dismiss();
        m_execService.shutdown();
    }

    /**
     * Back and Menu are always consumed here; all other keys go to Activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // Finishing here sets no result, unlike the back image, whose listener returns RESULT_OK
        // with extras.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        else
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            mOptionMenu.show();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Rows come from the given activity's getBookmarkList but go into this activity's adapter; a
     * null list means a read failed, and the old rows stay.
     */
    public void renewBookmarkList(Bookmark bookmark)
    {
        ArrayList list = bookmark.getBookmarkList();
        if(list != null)
        {
            m_adapter.clear();
            int count = list.size();
            for(int i = 0; i < count; i++)
                m_adapter.add(list.get(i));

            m_adapter.notifyDataSetChanged();
        }
    }

}
