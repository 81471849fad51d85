/*
 * Sets up and runs the browser's single main screen: a keyboard-aware base layout that holds a
 * tabbed WebPage, header, footer, full-screen footer, tab switcher and option menu, all built once
 * in onCreate and tied together there. Typed text, intents, context-menu picks and results from
 * other screens all end in loadUrl on the current tab or in loadUrlInNewWindow, which adds a tab
 * and redraws the menus. Link actions that need the WebView to report a node's href go through
 * m_handler, keyed by string resource ids. Open tab URLs are saved to shared preferences in
 * onPause and read back in the next onCreate, and every exit path ends by unregistering both
 * receivers and killing the process.
 */
package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExsoulActivity extends Activity {
	/**
	 * Action that DownloadStartReceiver listens for; the sender puts the download details in
	 * string and boolean extras such as "url", "file_name" and "mime_type".
	 */
	public static final String BROADCAST_DOWNLOAD_START = "com.zendelor.exsoulactivity.download_start";
	// Held only by apps signed like this one, so no other app can start a download through the receiver.
	public static final String PERMISSION_DOWNLOAD_START = "com.zendelor.permission.DOWNLOAD_START";
	/**
	 * Screen density, copied from the display metrics in onCreate; it stays 0 until the first
	 * onCreate has run.
	 */
	public static float DENSITY;
	
	/**
	 * Time window in milliseconds, checked against the time since timer_menu was set on a menu key
	 * press.
	 */
	private static final long LONG_PRESS_TIME_MENU = 200; 
	/**
	 * Set only by doFullScreen and exitFullScreen; the back key handling and the soft-keyboard
	 * listener read it to decide whether the normal footer should show.
	 */
	private boolean m_nowFullScreen;
	
	public WebPage getWebPage() {
		return m_webPage;
	}
	private DetectableSoftKeyLayout m_baseLayout;
	WebPage m_webPage;
	Handler m_handler;
	private HeaderMenu m_headerMenu;
	private SearchHeader m_searchHeader;
	FooterMenu m_footerMenu;
	private FullScreenFooterMenu m_FSFooterMenu;
	private ViewChangeMenu m_viewChangeMenu;
	private FindDialog m_findDialog;
	private BackForwardBalloon m_backForwardBalloon;
	private OptionMenu m_optionMenu;
	private TranslateDialog m_transDialog;
	private SoftKeyShownListerner m_softKeylistner;
	/**
	 * Asks the launcher to add a home-screen shortcut titled url that opens scHash as a VIEW
	 * intent with the startup icon. The application id extra puts scHash's hash code in the upper
	 * 32 bits and ORs in the intent's hash code.
	 */
	public static void addShortCut(Activity activity, String url, String scHash) {
		Intent shortcut = new Intent();
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scHash));
		shortcutIntent.putExtra("com.android.browser.application_id",
				Long.toString((((long) scHash.hashCode()) << 32) | shortcutIntent.hashCode()));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, url);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.startup));
		shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		activity.sendBroadcast(shortcut);
	}
	
	public HeaderMenu getHeaderMenu() {
		return m_headerMenu;
	}
	
	/**
	 * From Honeycomb on, the WebView's own find bar is used and none of the state below changes.
	 * Older versions reuse one FindDialog, hide the tab switcher, and set m_nowFindDialog so the
	 * soft-keyboard listener keeps the footer visible while the dialog is open.
	 */
	public void findOnPage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_webPage.getCurrentWebView().showFindDialog(null, true);
			return;
		}
		m_nowFindDialog = true;
		if (m_findDialog == null )
			m_findDialog = new FindDialog(this);
		if (m_viewChangeMenu.isViewChangeMenuVisible())
			m_viewChangeMenu.showViewChangeMenu(m_webPage.getCurrentIndex(), false, false);
		m_findDialog.setWebView(m_webPage.getCurrentWebView());
		m_findDialog.show();
		// The footer takes the dialog's height until closeFind sets it back to MATCH_PARENT.
		m_footerMenu.setLayoutHeight(m_findDialog.getHeight());
		try {
			// The method is looked up by reflection, and any failure, including its absence on
			// this WebView, is ignored, so the find dialog still opens.
			Method m = WebView.class.getMethod("setFindIsUp", new Class[] { boolean.class });
			m.invoke(m_webPage.getCurrentWebView(), true);
		} catch (Throwable ignored) {
			;
		}
	}
	
	public boolean isOptionMenuShowing() {
		return (m_optionMenu.isShowing()) ? true : false;
	}
	
	public void showOptionMenu() {
		m_optionMenu.show();
	}
	
	/**
	 * Created on the first call and reused after that.
	 */
	public BackForwardBalloon getBackForwardBalloon() {
		if (m_backForwardBalloon == null)
			m_backForwardBalloon = new BackForwardBalloon(this);
		return m_backForwardBalloon;
	}
	
	/**
	 * Reverses what findOnPage does on older versions: it clears the flag the keyboard listener
	 * reads and gives the footer its full height back.
	 */
	public void closeFind() {
		m_nowFindDialog = false;
		m_footerMenu.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		m_footerMenu.setVisibility(true);
	}
	
	/**
	 * Hides the tab switcher and the normal footer, refreshes the full-screen footer for the
	 * current WebView and shows it, then asks the window to hide the status bar.
	 */
	public void doFullScreen() {
		m_nowFullScreen = true;
		m_viewChangeMenu.showViewChangeMenu(m_webPage.getCurrentIndex(), false, false);
		m_footerMenu.setVisibility(false);
		m_FSFooterMenu.renewFooterMenu(m_webPage.getCurrentWebView());
		m_FSFooterMenu.setVisibility(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Mirror of doFullScreen; the normal footer is refreshed with the current progress and tab
	 * count before it is shown again.
	 */
	public void exitFullScreen() {
		m_nowFullScreen = false;
		m_FSFooterMenu.setVisibility(false);
		m_footerMenu.renewFooterMenu(m_webPage.getCurrentWebView(), m_webPage.getCurrentProgress(), m_webPage.getTabCount());
		m_footerMenu.setVisibility(true);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Keeps the full-screen footer above the new tab's WebView and points its buttons at that
	 * view.
	 */
	public void updateFullScreenFooterMenuOnChangeTab(WebView newWebView) {
		m_FSFooterMenu.bringToFront();
		m_FSFooterMenu.renewFooterMenu(newWebView);
	}
	
	/**
	 * Ends the app completely. Any exception from unregistering is swallowed, because this can run
	 * after the receivers are already gone, for example from onDestroy after an exit dialog.
	 */
	final void finishActivity()
	{
		try {
			unregisterReceiver(m_downloadStartReceiver);
			unregisterReceiver(m_licenseKeyReceiver);
		} catch (Exception e) {}
		
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * finish() is called first and the clearing runs after it in the same call; the cache is
	 * always cleared with a zero-day age, so every file there is eligible.
	 */
	final void clearCacheOrHistory(boolean cache, boolean history)
	{
		finish();
		if (cache)
			clearCacheFolder(new File(getFilesDir().getParentFile().getPath() + "/cache"), 0);
		if (history) {
			getWebPage().clearHistory();
			History.clearAllHistory(this);
		}
	}
	
	/**
	 * Deletes, depth first, every file and directory under dir whose last-modified time is more
	 * than numDays days ago, and returns how many were deleted. With numDays 2, anything older
	 * than now minus 48 hours goes; with 0, anything modified before now goes. A directory is
	 * deleted after its children, so it only counts when emptying it made delete() succeed. Any
	 * exception ends the scan and returns the count so far.
	 */
	static int clearCacheFolder(final File dir, final int numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					
					if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				;
			}
		}
		return deletedFiles;
	}
	
	public static String getDefaultTextEncoding(Activity activity) {
		return activity.getResources().getString(R.string.default_text_encoding);
	}
	
	/**
	 * Reads the three exit preferences, each true by default. With confirmation off, it clears
	 * what those preferences ask for and kills the process straight away. Otherwise it shows a
	 * dialog whose checkboxes start from those values. OK saves the boxes and acts on them through
	 * OkOnExitClickListener, and Cancel leaves everything as it was.
	 */
	public void comfirmClearHistoryAndExit()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean clear_cache_on_close = sp.getBoolean("clear_cache_on_close", true);
		boolean clear_history_on_close = sp.getBoolean("clear_history_on_close", true);
		boolean confirm_clear_history_on_close = sp.getBoolean("confirm_clear_history_on_close", true);
		
		if (confirm_clear_history_on_close == false) {
			clearCacheOrHistory(clear_cache_on_close, clear_history_on_close);
			finishActivity();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.exit_dialog_box,
					(ViewGroup) findViewById(R.id.exit_dlg_lay));
			
			CheckBox clearCacheChbx = (CheckBox) view
					.findViewById(R.id.exit_dlg_clear_cache_chbx);
			CheckBox clearHistoryChbx = (CheckBox) view
					.findViewById(R.id.exit_dlg_clear_history_chbx);
			CheckBox confirmChbx = (CheckBox) view
					.findViewById(R.id.exit_dlg_confirm_chbx);
			
			clearCacheChbx.setChecked(clear_cache_on_close);
			clearHistoryChbx.setChecked(clear_history_on_close);
			confirmChbx.setChecked(confirm_clear_history_on_close);
			
			builder.setView(view);
			
			if (view != null) {
				builder.setPositiveButton(getText(R.string.ok),
						new OkOnExitClickListener(this, sp,
								clearCacheChbx, clearHistoryChbx,
								confirmChbx));
			}
			
			builder.setNegativeButton(getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface p_dialog,
								int p_which) {
							;
						}
					});
			
			builder.show();
		}
	}
	
	/**
	 * Picks the search URL prefix by engine index from the mobile or desktop array, matching the
	 * current user agent setting, and appends the query URI-encoded, so "a b" becomes "a%20b". An
	 * index outside the arrays throws. Each search is also logged as an analytics event named
	 * after the engine.
	 */
	private String getSearchUrl(int searchEngine, String searchString) {
		String url;
		if (isUserAgentMobile()) 
			url = getResources().getStringArray(R.array.searchMobileUrlList)[searchEngine];
		else
			url = getResources().getStringArray(R.array.searchPcUrlList)[searchEngine];
		url += Uri.encode(searchString);
		
		FlurryAgent.logEvent("Search from " + 
				getResources().getStringArray(R.array.searchEngineList)[searchEngine],
				false);
		
		return url;
	}
	
	boolean m_nowFindDialog;
	/**
	 * Receives keyboard show and hide events from DetectableSoftKeyLayout and keeps the menus out
	 * of the keyboard's way.
	 */
	static class SoftKeyShownListerner implements DetectableSoftKeyLayout.OnSoftKeyShownListener {
		final ExsoulActivity activity;
		HeaderMenu m_headerMenu;
		FooterMenu m_footerMenu;
		WebPage m_webPage;
		ViewChangeMenu m_viewChangeMenu;

		public SoftKeyShownListerner(ExsoulActivity activity, WebPage webPage,
				HeaderMenu headerMenu, FooterMenu footerMenu,
				ViewChangeMenu vcMenu) {
			this.activity = activity;
			m_headerMenu = headerMenu;
			m_footerMenu = footerMenu;
			m_webPage = webPage;
			m_viewChangeMenu = vcMenu;
		}

		/**
		 * While the keyboard is up, the tab switcher closes and the footer stays only if the find
		 * dialog is using it. When the keyboard goes away, focus returns to the page and the
		 * footer comes back unless the screen is full-screen without the find dialog.
		 */
		public void onSoftKeyShown(boolean shown) {
			if (shown) {
				m_viewChangeMenu.showViewChangeMenu(m_webPage.getCurrentIndex(), false, false);
				m_footerMenu.setVisibility(activity.m_nowFindDialog);
			} else {
				m_webPage.getCurrentWebView().requestFocus();
				if (activity.m_nowFindDialog || !activity.nowFullScreen())
					m_footerMenu.setVisibility(true);
				else
					m_footerMenu.setVisibility(false);
			}
		}
	}
	
	/**
	 * User agent settings 0 and 2 count as mobile, and any other value as desktop; this picks the
	 * search URL list.
	 */
	private boolean isUserAgentMobile() {
		final int userAgent = m_webPage.getUserSetting().m_userAgent;
		if (userAgent == 0 || userAgent == 2)
			return true;
		else
			return false;
	}
	
	/**
	 * Builds a fresh UserSetting from the default preferences. setDefaultValues with false only
	 * fills in defaults the first time. Blank strings fall back to their defaults. Numeric choices
	 * are stored as strings and parsed, so a non-numeric value throws NumberFormatException. It
	 * also sets the requested screen orientation, so calling it applies the landscape-only option
	 * as a side effect.
	 */
	private UserSetting getUserSetting() {
		UserSetting us = new UserSetting();
		
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		us.m_recoveryTabs = sp.getBoolean("recovery_tabs", true);
		
		us.m_homepage = sp.getString("homepage2", "jelly://home");
		if (us.m_homepage.equals(""))
			us.m_homepage = "jelly://home";
		
		us.m_textSize = sp.getString("text_size", "NORMAL");
		if (us.m_textSize.equals(""))
			us.m_textSize = "NORMAL";
		
		String defaultTextEncoding = getDefaultTextEncoding(this);
		us.m_textEncoding = sp.getString("default_text_encoding", defaultTextEncoding);
		if (us.m_textEncoding.equals(""))
			us.m_textEncoding = defaultTextEncoding;
		
		us.m_downloadDirectory = sp.getString("download_directory",
				Utility.getDefaultDownloadDir());
		if (us.m_downloadDirectory.equals(""))
			us.m_downloadDirectory = Utility
					.getDefaultDownloadDir();
		
        us.m_userAgent = Integer.parseInt(sp.getString("user_agent", "0"));
		us.m_loadPage = sp.getBoolean("load_page", true);
		us.m_blockPopups = sp.getBoolean("block_popup_windows", false);
		us.m_loadImages = sp.getBoolean("load_images", true);
		us.m_landscapeOnly = sp.getBoolean("landscape_only", false);
		us.m_javascriptEnable = sp.getBoolean("enable_javascript", true);
		// The plugin default is 1 before Honeycomb and 0 from Honeycomb on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			us.m_pluginsEnable = Integer.parseInt(sp.getString("enable_plugins2", "1"));
		else
			us.m_pluginsEnable = Integer.parseInt(sp.getString("enable_plugins2", "0"));
		us.m_acceptCookies = sp.getBoolean("accept_cookies", true);
		us.m_saveFormData = sp.getBoolean("save_formdata", true);
		us.m_rememberPasswords = sp.getBoolean("remember_passwords", true);
		us.m_enableGeolocation = sp.getBoolean("enable_geolocation", true);
		us.m_searchEngine = Integer.parseInt(sp.getString("search_engine", "0"));
		us.m_searchInNewWin = sp.getBoolean("search_in_new_win", true);
		us.m_searchSuggest = sp.getBoolean("search_suggest", true);
		us.m_openInBackground = sp.getBoolean("open_in_background", false);
		us.m_keepScreenOn = sp.getBoolean("keep_screen_on", false);
		us.m_volumeButtonAction = Integer.parseInt(sp.getString("volume_button_action", "0"));
		
		int rq = (us.m_landscapeOnly) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		setRequestedOrientation(rq);
		
		return us;
	}
	
	/**
	 * Opens m_url in the current tab, or in a new tab that takes focus only when it is not a
	 * background tab. In the new-tab case the footer strings are also reset.
	 */
	static class OpenLinkClickListener 
		implements MenuItem.OnMenuItemClickListener {
		final ExsoulActivity activity;
		private String m_url;
		private boolean m_newWindowFlg;
		private boolean m_backGround;
		
		public OpenLinkClickListener(ExsoulActivity activity, String url, boolean newWindowFlg, boolean backGround) {
			this.activity = activity;
			m_url = url;
			m_newWindowFlg = newWindowFlg;
			m_backGround = backGround;
		}

		public boolean onMenuItemClick(MenuItem arg0) {
			if (!m_newWindowFlg) {
				activity.m_webPage.loadUrl(m_url);
			}
			else {
				activity.loadUrlInNewWindow(m_url, m_backGround, !m_backGround);
				activity.m_footerMenu.initFooterMenuString();
			}
			// Returning false leaves the menu item unconsumed, so the normal menu handling still
			// runs.
			return false;
		}
	}
	
	/**
	 * Starts a download of m_url as an image, with no mime type and an empty user agent string.
	 */
	static class SaveImageClickListener implements MenuItem.OnMenuItemClickListener {
		final ExsoulActivity activity;
		private Activity m_activity;
		private String m_url;
		
		public SaveImageClickListener(ExsoulActivity activity, Activity activity2, String url) {
			this.activity = activity;
			m_activity = activity2;
			m_url = url;
		}

		public boolean onMenuItemClick(MenuItem arg0) {
			new ExsoulDownloadHelper(m_activity)
			.start(m_url, null, null, true, "");
			
			return false;
		}
	}
	
	/**
	 * Opens BookmarkDialog in mode 1 with an empty title and the link URL.
	 */
	static class BookmarkLinkClickListener implements MenuItem.OnMenuItemClickListener {
		final ExsoulActivity activity;
		private String m_url;
		
		public BookmarkLinkClickListener(ExsoulActivity activity, String url) {
			this.activity = activity;
			m_url = url;
		}

		public boolean onMenuItemClick(MenuItem arg0) {
			new BookmarkDialog(activity, 1, null, "", m_url).show();
			return false;
		}
	}
	
	public static String getPerfectUrl(String url) {
		if (url.length() > 0) {
			Matcher m = ACCEPTED_URI_SCHEMA.matcher(url);
			if (!m.matches()) {
				if (url.indexOf(':') == -1 && url.indexOf(' ') == -1) {
					url = "http://" + url;
				}
			}
		}
		return url;
	}
	
	public void loadUrlFromSearchHeader(String url) {
		boolean isUrl = false;
		
		if (url.indexOf(".") > 0) {
			isUrl = true;
			if (url.indexOf("/") > 0)
				isUrl = true;
			else {
				String[] splited = url.split("\\.", 0);
				if (splited != null && splited.length > 1) {
					String tld = splited[splited.length - 1];
					if (tld.matches(".*[0-9].*") || tld.length() >= 4)
						isUrl = false;
				}
				else
					isUrl = false;
			}
			if (url.indexOf(" ") > 0)
				isUrl = false;
		}
		
		if (isUrl)
			url = getPerfectUrl(url);
		else if (url.indexOf(".") > 0 || !url.startsWith("jelly://"))
			url = getSearchUrl(m_webPage.getUserSetting().m_searchEngine, url);
		
		// With the new-window setting on, the new tab takes focus unless the background setting is
		// also on; otherwise the current load is stopped before the new URL replaces it.
		if (m_webPage.getUserSetting().m_searchInNewWin) {
			boolean backGround = m_webPage.getUserSetting().m_openInBackground;
			loadUrlInNewWindow(url, backGround, (backGround) ? false : true);
		}
		else {
			m_webPage.stopLoading();
			m_webPage.loadUrl(url);
		}
	}
	
	public boolean isLicenseInstalled() {return m_bLicenseInstalled;}
	
	/**
	 * Before Gingerbread this always reports the key as present; from Gingerbread on it checks
	 * that the key package is installed.
	 */
	private boolean isLicenseKeyPackageInstalled() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			return true;
		try {
			getPackageManager().getPackageInfo("com.zendelor.licensekey", PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Does nothing if the key package is missing. Otherwise it saves the flag, updates the field
	 * read by isLicenseInstalled and tells WebPage.
	 */
	final void authorizeLicenseKey() {
		if (!isLicenseKeyPackageInstalled())
			return;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putBoolean("license_key_installed", true).commit();
		m_bLicenseInstalled = true;
		m_webPage.OnLicenseKeyInstalled();
	}
	
	/**
	 * When the tab limit is already reached, the URL replaces the current tab's page instead.
	 * After a tab is added, both footers are refreshed for whichever WebView is now current. The
	 * three menus are brought to the front in this order so they sit above the new WebView, with
	 * the header on top.
	 */
	public void loadUrlInNewWindow(String url, boolean backGround, boolean focusToNewTab) {
		if (m_webPage.getTabCount() >= WebPage.WEBPAGE_MAX_NUM) {
			m_webPage.loadUrl(url);
			return;
		}
		m_webPage.addWebPage(url, backGround);
		m_viewChangeMenu.addWebPageButton(focusToNewTab);
		
		WebView webView = m_webPage.getCurrentWebView();
		m_footerMenu.renewFooterMenu(webView, m_webPage.getCurrentProgress(), m_webPage.getTabCount());
		m_FSFooterMenu.renewFooterMenu(webView);
		m_viewChangeMenu.bringToFront();
		m_footerMenu.bringToFront();
		m_headerMenu.bringToFront();
	}
	
	private boolean m_bLicenseInstalled = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		
		m_nowFullScreen = false;
		// This must come before setContentView, which is the last step of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebIconDatabase iConDb = WebIconDatabase.getInstance();
		// The site icon database is kept in the app's private "icons" directory.
		iConDb.open(getDir("icons", MODE_PRIVATE).getPath());
		
		DENSITY = getResources().getDisplayMetrics().density;
		
		// default value of speed dial
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The default speed dials are added once; the saved flag stops them from being added again
		// on later starts.
		if (sp.getBoolean("default_speed_dial", false) == false) {
			SpeedDial.addDefaultSpeedDialsToDB(this);
			sp.edit().putBoolean("default_speed_dial", true).commit();
		}
		
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();

		// Records whether the license key package is installed; before Gingerbread the next block
		// overrides this to true, the same rule isLicenseKeyPackageInstalled applies.
		try {
			getPackageManager().getPackageInfo("com.zendelor.licensekey", PackageManager.GET_META_DATA);
			sp.edit().putBoolean("license_key_installed", true).commit();
			m_bLicenseInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			sp.edit().putBoolean("license_key_installed", false).commit();
			m_bLicenseInstalled = false;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			sp.edit().putBoolean("license_key_installed", true).commit();
			m_bLicenseInstalled = true;
		}
		// Every view is added to this one layout, so it and m_webPage must exist before any menu
		// is built.
		m_baseLayout = new DetectableSoftKeyLayout(this);
		m_baseLayout.setBackgroundColor(Color.WHITE);
		m_webPage = new WebPage(this, m_baseLayout);
		
		m_headerMenu = new HeaderMenu(this);
		m_headerMenu.addHeaderMenu(m_baseLayout);
		m_searchHeader = new SearchHeader(this);
		
		m_footerMenu = new FooterMenu(this);
		m_footerMenu.addFooterMenu(m_baseLayout);
		m_FSFooterMenu = new FullScreenFooterMenu(this);
		m_FSFooterMenu.addFullScreenFooterMenu(m_baseLayout);
		
		m_viewChangeMenu = new ViewChangeMenu(this, m_webPage);
		m_viewChangeMenu.addViewChangeMenu(m_baseLayout);
		// The touch detector singleton needs the tab switcher to show or hide it when the page is
		// touched.
		WebViewTouchDetecter.getInstance().setViewChangeMenu(m_viewChangeMenu);
		
		m_optionMenu = new OptionMenu(this);
		
		// The listener keeps its own references, so it must be built after all the menus it
		// controls.
		m_softKeylistner = new SoftKeyShownListerner(this, m_webPage, m_headerMenu, m_footerMenu, m_viewChangeMenu);
		m_baseLayout.setListener(m_softKeylistner);
		
		m_webPage.initClient(m_headerMenu, m_footerMenu, m_FSFooterMenu, m_viewChangeMenu);
		// Settings are applied after initClient. Reading them also sets the screen orientation, as
		// described in getUserSetting.
		UserSetting us = getUserSetting();
		m_webPage.setWebSetting(us);
		if (us.m_keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		m_footerMenu.setOnClickListener(m_webPage, m_viewChangeMenu);
		m_FSFooterMenu.setOnClickListener(m_webPage, m_viewChangeMenu);
		m_viewChangeMenu.setOnClickLister(m_headerMenu, m_footerMenu);
		
		AdmobHelper.checkAdShowRatio();
		
		startHandler();
		
		// When the system option that finishes activities on leaving them is on (value 1), a
		// warning offers to open developer settings; NO_HISTORY keeps that screen out of the back
		// stack.
		if (Settings.System.getInt(getContentResolver(),
				Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
			final DialogInterface.OnClickListener goToDevelopmentListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			};
			new AlertDialog.Builder(this)
					.setMessage(R.string.always_finish_activities_confirm)
					.setTitle(R.string.dialog_title_warning)
					.setPositiveButton(R.string.goto_development,
							goToDevelopmentListener)
					.setNegativeButton(R.string.cancel, null).show();
		}
		
		// Restores tabs from the keys url_tab_1 to url_tab_99 written by saveWebPageInfo, stopping
		// at the first empty one; if url_tab_1 is empty, the homepage opens in a background tab
		// instead.
		if (us.m_recoveryTabs) {
			final int TAB_COUNT_MAX = 99;
			for (int i = 1; i <= TAB_COUNT_MAX; i++) {
				String url = sp.getString("url_tab_" + String.valueOf(i), "");
				if (i == 1 && url.equals("")) {
					loadUrlInNewWindow(m_webPage.getUserSetting().m_homepage,
							true, false);
					break;
				} else if (url.equals(""))
					break;
				else {
					loadUrlInNewWindow(url, true, false);
				}
			}
		}
		// A launch that is not ACTION_MAIN opens the intent's data URI, or the homepage when there
		// is none, in a new tab. An intent carrying license_key_installed only shows a toast.
		if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			Intent intent = getIntent();
			String url = "";
			if (intent != null && intent.getData() != null)
				url = intent.getData().toString();
			boolean licenseInstalled = (intent != null) ? intent.getBooleanExtra("license_key_installed", false) : false;
			if (licenseInstalled) {
				Toast.makeText(this, R.string.license_installed, Toast.LENGTH_SHORT).show();
			} else
				loadUrlInNewWindow((url == "") ? m_webPage.getUserSetting().m_homepage : url, false, false);
		}
		else {
			// A normal launch without tab recovery opens just the homepage.
			if (!us.m_recoveryTabs)
			{
				boolean bg = m_webPage.getUserSetting().m_openInBackground;
				loadUrlInNewWindow(m_webPage.getUserSetting().m_homepage, bg, false);
			}
		}
		// The menus are raised again because the restored or opened tabs were added above them.
		m_viewChangeMenu.bringToFront();
		m_footerMenu.bringToFront();
		m_headerMenu.bringToFront();
		
		m_nowFindDialog = false;
		// Download requests must come with PERMISSION_DOWNLOAD_START. Both receivers stay
		// registered until finishActivity removes them.
		m_downloadStartReceiver = new DownloadStartReceiver(this);
		IntentFilter idf = new IntentFilter(BROADCAST_DOWNLOAD_START);
		registerReceiver(m_downloadStartReceiver, idf, PERMISSION_DOWNLOAD_START, null);
		
		m_licenseKeyReceiver = new LicenseKeyReceiver(this);
		idf = new IntentFilter("com.zendelor.licensekey.authorize");
		registerReceiver(m_licenseKeyReceiver, idf);
		
		// Uncaught exceptions in any thread go to CsUncaughtExceptionHandler; onStart then calls
		// SendBugReport each time the screen starts.
		Thread.setDefaultUncaughtExceptionHandler(new CsUncaughtExceptionHandler(getApplicationContext()));
		
		setContentView(m_baseLayout);
		return;
	}
	
	private DownloadStartReceiver m_downloadStartReceiver;
	/**
	 * Builds a DownloadItem from the broadcast's extras, with id 0 and both numeric fields 0, and
	 * starts it right away through ExsoulDownloadManager.
	 */
	static class DownloadStartReceiver extends BroadcastReceiver {
		final ExsoulActivity activity;
		
		DownloadStartReceiver(ExsoulActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BROADCAST_DOWNLOAD_START)) {
				String url = intent.getStringExtra("url");
				String fileName = intent.getStringExtra("file_name");
				String filePath = intent.getStringExtra("file_path");
				String mimeType = intent.getStringExtra("mime_type");
				String cd = intent.getStringExtra("cd");
				boolean isImage = intent.getBooleanExtra("is_image", false);
				String date = intent.getStringExtra("date");
				String userAgent = intent.getStringExtra("user_agent");
				
				DownloadItem item = new DownloadItem(0, url, fileName, filePath, mimeType, cd, isImage, date, 0, 0, userAgent);
				ExsoulDownloadManager dm = new ExsoulDownloadManager(activity, item);
				dm.doStart();
			}
		}
		
	}
	
	private LicenseKeyReceiver m_licenseKeyReceiver;
	/**
	 * On the authorize action, and only when the key package is installed, this enables the
	 * license and replies with an authorize_success broadcast.
	 */
	static class LicenseKeyReceiver extends BroadcastReceiver {
		final ExsoulActivity activity;
		
		LicenseKeyReceiver(ExsoulActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zendelor.licensekey.authorize")
					&& activity.isLicenseKeyPackageInstalled()) {
				activity.authorizeLicenseKey();
				Intent i = new Intent("com.zendelor.licensekey.authorize_success");
				activity.sendBroadcast(i);
			}
		}
		
	}
	
	/**
	 * Runs link actions for requestFocusNodeHref. msg.what is the string resource id of the chosen
	 * menu item, and the WebView puts the node's "url" and "title" in the message data. A missing
	 * url becomes an empty string, so every case gets a non-null URL.
	 */
	private void startHandler() {
		m_handler = new Handler() {
			public void handleMessage(Message msg) {

				String url = msg.getData().getString("url");
				if (url == null)
					url = "";

				switch (msg.what) {
				case R.string.open_in_background: {
					loadUrlInNewWindow(url, true, false);
				}
				break;
				case R.string.open_link: {
					m_webPage.loadUrl(url);
				}
				break;
				case R.string.open_in_new_window: {
					loadUrlInNewWindow(url, false, true);
				}
				break;
				case R.string.bookmark_link: {
					// The title may be missing too; it becomes empty before the bookmark dialog
					// opens in mode 1.
					String title = msg.getData().getString("title");
					if (title == null)
						title = "";
					new BookmarkDialog(ExsoulActivity.this, 1,
							null, title, url).show();

				}
				break;
				case R.string.save_link: {
					// Saves the link as text/html, using the current WebView's user agent string.
					new ExsoulDownloadHelper(ExsoulActivity.this)
							.start(url, "text/html", null, false,
									m_webPage.getCurrentWebView().getSettings().getUserAgentString());
				}
				break;
				case R.string.copy_link: {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					if (url != null)
						clipboard.setText(url);
				}
				break;
				case R.string.share_link: {
					// The title can be null here and is passed to the share intent as it is.
					String title = msg.getData().getString("title");
					try {
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_TEXT, url);
						send.putExtra(Intent.EXTRA_SUBJECT, title);
						startActivity(Intent.createChooser(send, getResources()
								.getString(R.string.share_link)));
					} catch (Exception e) {
						;
					}
				}
				break;
				// SpeedDialDialog is opened in mode 2 for edit and mode 3 for delete, matching the
				// speed dial context menu items.
				case R.string.speed_dial_edit: {
					new SpeedDialDialog(ExsoulActivity.this,
							2, url).show();
				}
				break;
				case R.string.speed_dial_delete:
				{
					new SpeedDialDialog(ExsoulActivity.this,
							3, url).show();
				}
				break;
				}
			}
		};
	}
	/**
	 * Writes all 99 url_tab_ keys on every call. Tab i, counted from 1, stores getUrlToSave(i),
	 * and every key past the tab count is blanked so that onCreate's restore loop stops at the
	 * right tab. Each key is committed on its own.
	 */
	public void saveWebPageInfo()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final int TAB_COUNT_MAX = 99;
		for (int i = 1; i <= TAB_COUNT_MAX; i++)
		{
			StringBuilder prefKey = new StringBuilder();
			prefKey.append("url_tab_");
			prefKey.append(String.valueOf(i));
			if (i > m_webPage.getTabCount()) {
				sp.edit()
					.putString(prefKey.toString(), "").commit();
			}
			else
				sp.edit()
					.putString(prefKey.toString(), m_webPage.getUrlToSave(i))
					.commit();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = (intent != null) ? intent.getAction() : "";
		try {
			if (Intent.ACTION_WEB_SEARCH.equals(action)) {
				loadUrlFromSearchHeader(intent.getStringExtra(SearchManager.QUERY));
			}
			else if (!Intent.ACTION_MAIN.equals(action)) {
				String url = "";
				if (intent != null && intent.getData() != null)
					url = intent.getData().toString();
				boolean licenseInstalled = (intent != null) ? intent.getBooleanExtra("license_key_installed", false) : false;
				if (licenseInstalled) {
					if (isLicenseKeyPackageInstalled()) {
						authorizeLicenseKey();
						Toast.makeText(this, R.string.license_installed, Toast.LENGTH_SHORT).show();
					}
				} else
					loadUrlInNewWindow(url, false, true);
			} 
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the long-press menu from the WebView's hit test. Without a hit, an extra value or
		// the handler, only the default menu is shown.
		WebView.HitTestResult result = m_webPage.getCurrentWebView().getHitTestResult();
		if (result == null || result.getExtra() == null || m_handler == null) {
			super.onCreateContextMenu(menu, v, menuInfo);
			return;
		}
		
		int type = result.getType();
		String extra = result.getExtra();
		// On the speed dial home page, only linked images get a menu, and it offers open,
		// background, edit and delete.
		if (m_webPage.getCurrentUrl().equals("jelly://home")) {
			// no menu for the "add" tile of the speed dial
			if (extra.startsWith("file:///android_asset/speed_dial_add.png"))
				return;
			if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
					|| type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
				// looks up the link that wraps the pressed image on the speed dial page
				String escapedExtra = extra.replace("\\", "\\\\").replace("\"", "\\\"");
				// Returns the href of the anchor that directly wraps the first img whose src
				// equals the pressed image; when there is none, the function returns undefined.
				final String jsForKitKat = "(function(){var e=document.getElementsByTagName(\"img\");for(var i=0;i<e.length;i++){if(e[i].src===\""
						+ escapedExtra
						+ "\"){if(e[i].parentNode.tagName.toLowerCase()===\"a\"){return e[i].parentNode.href;}}}})();";
				menu.add(getText(R.string.open_in_new_window)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								// From KitKat on, the href comes from the script.
								// evaluateJavascript returns it JSON-encoded, so the quotes are
								// stripped and the text "null" is skipped. Older versions ask the
								// WebView to post the focused node's href to m_handler.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									m_webPage.getCurrentWebView().evaluateJavascript(jsForKitKat,
											new ValueCallback<String>() {
												public void onReceiveValue(String value) {
													if (value != null && value.length() > 0 && !value.equals("null")) {
														loadUrlInNewWindow(value.replace("\"", ""), false, true);
													}
												}
											});
								}
								else {
									m_webPage.getCurrentWebView().requestFocusNodeHref(
											m_handler.obtainMessage(R.string.open_in_new_window));
								}
								return true;
							}
						});
				menu.add(getText(R.string.open_in_background)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									m_webPage.getCurrentWebView().evaluateJavascript(jsForKitKat,
											new ValueCallback<String>() {
												public void onReceiveValue(String value) {
													if (value != null && value.length() > 0 && !value.equals("null")) {
														loadUrlInNewWindow(value.replace("\"", ""), true, false);
													}
												}
											});
								}
								else {
									m_webPage.getCurrentWebView().requestFocusNodeHref(
											m_handler.obtainMessage(R.string.open_in_background));
								}
								return true;
							}
						});
				menu.add(getText(R.string.speed_dial_edit)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									m_webPage.getCurrentWebView().evaluateJavascript(jsForKitKat,
											new ValueCallback<String>() {
												public void onReceiveValue(String value) {
													if (value != null && value.length() > 0 && !value.equals("null")) {
														new SpeedDialDialog(ExsoulActivity.this, 2,
																value.replace("\"", "")).show();
													}
												}
											});
								}
								else {
									m_webPage.getCurrentWebView().requestFocusNodeHref(
											m_handler.obtainMessage(R.string.speed_dial_edit));
								}
								return true;
							}
						});
				menu.add(getText(R.string.speed_dial_delete)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									m_webPage.getCurrentWebView().evaluateJavascript(jsForKitKat,
											new ValueCallback<String>() {
												public void onReceiveValue(String value) {
													if (value != null && value.length() > 0 && !value.equals("null")) {
														new SpeedDialDialog(ExsoulActivity.this, 3,
																value.replace("\"", "")).show();
													}
												}
											});
								}
								else {
									m_webPage.getCurrentWebView().requestFocusNodeHref(
											m_handler.obtainMessage(R.string.speed_dial_delete));
								}
								return true;
							}
						});
			}
		}
		else {
			// For plain links, extra is the link URL, so open, save and copy use it directly.
			// Bookmark and share go through m_handler so they also receive the link's title.
			if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE
					|| type == WebView.HitTestResult.ANCHOR_TYPE) {
				menu.setHeaderTitle(extra);
				menu.add(getText(R.string.open_in_new_window)).setOnMenuItemClickListener(
						new OpenLinkClickListener(this, extra, true, false));
				menu.add(getText(R.string.open_in_background)).setOnMenuItemClickListener(
						new OpenLinkClickListener(this, extra, true, true));
				menu.add(getText(R.string.bookmark_link)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								m_webPage.getCurrentWebView().requestFocusNodeHref(
										m_handler.obtainMessage(R.string.bookmark_link));
								return true;
							}
						});
				menu.add(getText(R.string.save_link)).setOnMenuItemClickListener(
						new SaveLinkClickListener(this, extra, "text/html", false));
				menu.add(getText(R.string.share_link)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								m_webPage.getCurrentWebView().requestFocusNodeHref(
										m_handler.obtainMessage(R.string.share_link));
								return true;
							}
						});
				menu.add(getText(R.string.copy_link)).setOnMenuItemClickListener(
						new CopyLinkClickListener(this, extra));
				menu.add(getText(R.string.select_text)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								return selectText();
							}
						});
			}
			// For linked images, extra is the image URL, so every link action asks the WebView for
			// the anchor's href through m_handler. Only save image and view image use extra.
			if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
					|| type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
				menu.setHeaderTitle(extra);
				menu.add(getText(R.string.open_in_new_window)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								m_webPage.getCurrentWebView().requestFocusNodeHref(
										m_handler.obtainMessage(R.string.open_in_new_window));
								return true;
							}
						});
				menu.add(getText(R.string.open_in_background)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								m_webPage.getCurrentWebView().requestFocusNodeHref(
										m_handler.obtainMessage(R.string.open_in_background));
								return true;
							}
						});
				menu.add(getText(R.string.bookmark_link)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								m_webPage.getCurrentWebView().requestFocusNodeHref(
										m_handler.obtainMessage(R.string.bookmark_link));
								return true;
							}
						});
				menu.add(getText(R.string.save_link)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								m_webPage.getCurrentWebView().requestFocusNodeHref(
										m_handler.obtainMessage(R.string.save_link));
								return true;
							}
						});
				menu.add(getText(R.string.share_link)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								m_webPage.getCurrentWebView().requestFocusNodeHref(
										m_handler.obtainMessage(R.string.share_link));
								return true;
							}
						});
				menu.add(getText(R.string.copy_link)).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								m_webPage.getCurrentWebView().requestFocusNodeHref(
										m_handler.obtainMessage(R.string.copy_link));
								return true;
							}
						});
				menu.add(getText(R.string.save_image)).setOnMenuItemClickListener(
						new SaveImageClickListener(this, this, extra));
				menu.add(getText(R.string.view_image)).setOnMenuItemClickListener(
						new OpenLinkClickListener(this, extra, false, false));
			}
			// A plain image only gets save and view, both using the image URL.
			if (type == WebView.HitTestResult.IMAGE_TYPE) {
				menu.setHeaderTitle(extra);
				menu.add(getText(R.string.save_image)).setOnMenuItemClickListener(
						new SaveImageClickListener(this, this, extra));
				menu.add(getText(R.string.view_image)).setOnMenuItemClickListener(
						new OpenLinkClickListener(this, extra, false, false));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finishActivity();
	}

	// the volume keys scroll the page or switch tabs, depending on the setting
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys are handled only when no custom view (such as full-screen video) is showing.
		// With action 1 they page the current tab up or down. With action 2 they cycle tabs and
		// wrap: with 3 tabs, up from tab 3 goes to 1 and down from tab 1 goes to 3. The new tab is
		// selected by clicking its switcher button.
		int keyCode = event.getKeyCode();
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& m_webPage.getWebChromeClient().getCustomView() == null) {
			int volumeButtonAction = m_webPage.getUserSetting().m_volumeButtonAction;
			// For actions 1 and 2 the key-up is consumed too, so neither half of the press reaches
			// the default volume handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (volumeButtonAction == 1) {
					if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
						m_webPage.getCurrentWebView().pageUp(false);
					else
						m_webPage.getCurrentWebView().pageDown(false);
					return true;
				}
				if (volumeButtonAction == 2) {
					int index;
					if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						index = m_webPage.getCurrentIndex() + 1;
						if (index > m_webPage.getTabCount())
							index = 1;
					}
					else {
						index = m_webPage.getCurrentIndex() - 1;
						if (index <= 0)
							index = m_webPage.getTabCount();
					}
					m_viewChangeMenu.getButtonBase(index).performClick();
					return true;
				}
			}
			else if (event.getAction() == KeyEvent.ACTION_UP
					&& (volumeButtonAction == 1 || volumeButtonAction == 2)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back key repeats from a long press are consumed, so holding back cannot close tabs one
		// after another.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0) {
			// The back key tries its steps in this order: close the tab switcher, go back in
			// history, leave the custom view, leave full screen, close the current tab, and
			// finally offer to exit when one tab has no history. Each branch checks the conditions
			// the branches before it did not already rule out.
			return true;
		}
		else
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& m_viewChangeMenu.isViewChangeMenuVisible()
				&& m_webPage.getWebChromeClient().getCustomView() == null
				&& !m_nowFullScreen) {
			m_viewChangeMenu.showViewChangeMenu(1, false, true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& m_webPage.getCurrentWebView().canGoBack()
				&& m_webPage.getWebChromeClient().getCustomView() == null) {
			m_webPage.getCurrentWebView().goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& m_webPage.getWebChromeClient().getCustomView() != null) {
			// The custom view is only hidden once its surface exists; the key is consumed either
			// way.
			if (m_webPage.getWebChromeClient().getSurfaceCreated())
				m_webPage.getWebChromeClient().onHideCustomView();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && m_nowFullScreen) {
			exitFullScreen();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && m_webPage.getTabCount() > 1) {
			// With more than one tab, back on a tab with no history closes that tab.
			ViewChangeMenu.doRemoveTab(m_webPage.getCurrentIndex(), m_viewChangeMenu, m_webPage, m_headerMenu, m_footerMenu);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU
				&& m_webPage.getWebChromeClient().getCustomView() != null) {
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key opens the option menu if it is not already open, and never passes the
			// key on.
			if (!isOptionMenuShowing())
				showOptionMenu();
			
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (timer_menu == 0) {
				timer_menu = System.currentTimeMillis();
				return false;
			}
			if ((System.currentTimeMillis() - timer_menu) <= LONG_PRESS_TIME_MENU) {
				timer_menu = System.currentTimeMillis();
				return false;
			}
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK
				&&m_webPage.getTabCount() == 1
				&& !m_webPage.getCurrentWebView().canGoBack()
				&& !m_nowFullScreen) {
			comfirmClearHistoryAndExit();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reset to 0 whenever the menu key is released.
	 */
	private static long timer_menu = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			timer_menu = 0;
		}
		return super.onKeyUp(keyCode, event);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (m_webPage.getWebChromeClient().getCustomView() != null)
			m_webPage.getWebChromeClient().onHideCustomView();
		m_webPage.onPause();
		CookieSyncManager.getInstance().sync();
		saveWebPageInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		m_webPage.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(false);
		CsUncaughtExceptionHandler.SendBugReport(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Saves all three exit checkboxes, then clears what the first two ask for and ends the
	 * process.
	 */
	static class OkOnExitClickListener 
		implements DialogInterface.OnClickListener {
		final ExsoulActivity activity;
		SharedPreferences m_sp;
		CheckBox m_clearCacheChbx;
		CheckBox m_clearHistoryChbx;
		CheckBox m_confirmChbx;

		OkOnExitClickListener(ExsoulActivity activity, 
				SharedPreferences sp,
				CheckBox clearCacheChbx, 
				CheckBox clearHistoryChbx, 
				CheckBox confirmChbx) {
			this.activity = activity;
			m_sp = sp;
			m_clearCacheChbx = clearCacheChbx;
			m_clearHistoryChbx = clearHistoryChbx;
			m_confirmChbx = confirmChbx;
		}

		public void onClick(DialogInterface arg0, int arg1) {
			m_sp.edit()
					.putBoolean("clear_cache_on_close",
							m_clearCacheChbx.isChecked()).commit();
			m_sp.edit()
					.putBoolean("clear_history_on_close",
							m_clearHistoryChbx.isChecked()).commit();
			m_sp.edit()
					.putBoolean("confirm_clear_history_on_close",
							m_confirmChbx.isChecked()).commit();
			
			activity.clearCacheOrHistory(m_clearCacheChbx.isChecked(),m_clearHistoryChbx.isChecked());
			activity.finishActivity();
		}
	}
	
	protected static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile(
			"(?i)" + // switch on case insensitive matching
					"(" + // begin group for schema
					"(?:http|https|file|jelly):\\/\\/" + "|(?:inline|data|about|content|javascript):"
					+ ")" + "(.*)");


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The bookmark, history and download screens all return URL_TO_LOAD plus NEW_WINDOW and
		// BACKGROUND. A new window takes focus unless it is opened in the background.
		if (requestCode == Utility.REQUEST_SHOW_BOOKMARK || requestCode == Utility.REQUEST_SHOW_HISTORY || requestCode == Utility.REQUEST_SHOW_DOWNLOAD_HISTORY) {
			if (resultCode == RESULT_OK) {
				boolean newWindow = intent.getBooleanExtra("NEW_WINDOW", false);
				boolean backGround = intent.getBooleanExtra("BACKGROUND", false);
				String url = intent.getCharSequenceExtra("URL_TO_LOAD")
						.toString();
				
				if (url != null && url.length() > 0) {
					if (newWindow) {
						loadUrlInNewWindow(url, backGround, (backGround) ? false : true);
						m_footerMenu.initFooterMenuString();
					}
					else
						m_webPage.loadUrl(url);
				}
				
				// Those screens can flag that the speed dial home pages need reloading; the flag
				// is reset before the reload.
				if (WebPage.shouldReloadExsoulHome()) {
					WebPage.setReloadExsoulHome(false);
					m_webPage.reloadAllExsoulHome();
				}
			}
		} else if (requestCode == Utility.REQUEST_SHOW_SETTING) {
			// ブラウザの設定を更新
			m_webPage.setWebSetting(getUserSetting());
			if (m_webPage.getUserSetting().m_keepScreenOn)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
			//caches をクリアする(設定にて実行)
			if (WebPage.shouldCacheClear()) {
				WebPage.setCacheClear(false);
				// One progress dialog is created once and reused. The cache files and icons are
				// deleted on a worker thread, and the dismiss is posted back through a Handler
				// made on the main thread.
				if (m_progressDialogForClearCache == null) {
					m_progressDialogForClearCache = new ProgressDialog(this);
					m_progressDialogForClearCache.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_progressDialogForClearCache.setMessage(getText(R.string.deleting_data));
				}
				m_progressDialogForClearCache.show();
				
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						clearCacheFolder(new File(getFilesDir().getParentFile().getPath() + "/cache"), 0);
						WebIconDatabase.getInstance().removeAllIcons();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								m_progressDialogForClearCache.dismiss();
							}
						});
						
					}
				}).start();
			}
			
			//history をクリアする(設定にて実行)
			if (WebPage.shouldHistoryClear()) {
				WebPage.setHistoryClear(false);
				m_webPage.clearHistory();
				// Only the history database is cleared on a worker thread. The footers are
				// refreshed at once because the WebView's back and forward state has already
				// changed.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						History.clearAllHistory(ExsoulActivity.this);
					}
				}).start();
				m_footerMenu.renewFooterMenu(m_webPage.getCurrentWebView(),
						m_webPage.getCurrentProgress(),
						m_webPage.getTabCount());
				m_FSFooterMenu.renewFooterMenu(m_webPage.getCurrentWebView());
			}
			
			//cookie をクリアする(設定にて実行)
			if (WebPage.shouldCookieClear()) {
				WebPage.setCookieClear(false);
				m_webPage.cookieClear();
			}
			
			//form data をクリアする(設定にて実行)
			if (WebPage.shouldFormDataClear()) {
				WebPage.setFormDataClear(false);
				m_webPage.formDataClear();
			}
			
			//passwords をクリアする(設定にて実行)
			if (WebPage.shouldPasswordsClear()) {
				WebPage.setPasswordsClear(false);
				m_webPage.passwordsClear();
			}
			
			//選択されたUAによって、すべてのウェブ ページを再起動
			if (WebPage.shouldAgentChanged()) 
			{
				WebPage.setAgentChanged(false);
				m_webPage.reloadAllExceptExsoulHome();
			}
		} else if (requestCode == Utility.REQUEST_FILE_UPLOAD) {
			// The page's file chooser callback gets the picked Uri, or null when the user cancels
			// or no data comes back. The callback is then cleared so a later result is not sent to
			// it.
			ValueCallback<Uri> uploadMessage = m_webPage.getWebChromeClient().getUploadMessage();
			if (uploadMessage == null) {
				;
			}
			else {
				Uri result = (intent == null || resultCode != RESULT_OK) ? null
						: intent.getData();
				uploadMessage.onReceiveValue(result);
				m_webPage.getWebChromeClient().clearUploadMessage();
			}
		} else if (requestCode == Utility.REQUEST_SHOW_FOLDER_CHOOSER) {
			if (resultCode == RESULT_OK) {
				String dir = intent.getStringExtra("result_dir");
				// The chosen directory is sent to whoever listens through FolderChangeNotifier.
				FolderChangeNotifier.getInstance().onChange(dir);
			}
		}
	}
	
	ProgressDialog m_progressDialogForClearCache;
	
	public void openSearchHeader() {
		m_searchHeader.show(m_webPage.getCurrentUrl());
	}
	
	/**
	 * Returns the icon for search engine index 0 to 3; any other index gets index 0's icon.
	 */
	public Drawable getSearchEngineDrawable(int searchEngine) {
		Drawable d = null;
		switch (searchEngine) {
		case 0:
			d = getResources().getDrawable(R.drawable.google_search_icon);
			break;
		case 1:
			d = getResources().getDrawable(R.drawable.yahoo_search_icon);
			break;
		case 2:
			d = getResources().getDrawable(R.drawable.bing_search_icon);
			break;
		case 3:
			d = getResources().getDrawable(R.drawable.baidu_search_icon);
			break;
		default:
			d = getResources().getDrawable(R.drawable.google_search_icon);
			break;
		}
		
		return d;
	}
	
	public Drawable getCurrentSearchEngineDrawable() {
		return getSearchEngineDrawable(m_webPage.getUserSetting().m_searchEngine);
	}
	
	public void showTranslateDialog()
	{
		if (m_transDialog == null)
			m_transDialog = new TranslateDialog(this);
		m_transDialog.show();
	}

	// tries the available ways to start text selection, falling back to a shift key press
	public boolean selectText() {
		// From Jelly Bean on, an Enter key event is sent to the page. Before that, the selectText
		// method is called by reflection. If that throws, emulateShiftHeld is tried, then a left
		// shift key event, and false is returned only when all of them fail.
		m_webPage.getCurrentWebView().requestFocus();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				KeyEvent sc = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_ENTER, 0, 0);
				sc.dispatch(m_webPage.getCurrentWebView());
			}
			else {
				Method m = WebView.class.getMethod("selectText");
				m.invoke(m_webPage.getCurrentWebView(), (Object[]) null);
			}
		}
		catch (Exception e) {
			try {
				Method m = WebView.class.getMethod("emulateShiftHeld");
				m.invoke(m_webPage.getCurrentWebView(), (Object[]) null);
			}
			catch (Exception ex) {
				try {
					KeyEvent shiftPressEvent = new KeyEvent(0,0, 0, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
					shiftPressEvent.dispatch(m_webPage.getCurrentWebView());
				}
				catch (Exception ex2) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Read by SoftKeyShownListerner to decide whether the footer returns when the keyboard closes.
	 */
	public boolean nowFullScreen() {return m_nowFullScreen;}
}
