/*
 * Owns the browser's tabs. Each tab is a TitleBarWebView plus entries in parallel ArrayLists for
 * URL, progress, favicon, picture count, header, desktop flag, title and URL to save, speed dial
 * URL and status, and ad flag, all at the same index. Index 0 of every list is a placeholder, so
 * tabs run from 1 to m_allWebViewsCount, and each webview's tag holds its index for getIndex.
 * initClient must run before addWebPage, because each new webview takes the shared clients and
 * listeners when it is created. User settings, static clearing flags and the speed dial state
 * machine used by the client classes also live here.
 */
package com.zendelor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint({ "SetJavaScriptEnabled" })
public class WebPage
{
	// This is the content that WebView uses to set "User Agent" field in HTTP request.
	private final static String DESKTOP_USERAGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";
	private final static String IPHONE_USERAGENT = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7";
	private final static String IPAD_USERAGENT = "Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A403 Safari/8536.25";
	// Indexed by UserSetting.m_userAgent. Index 1 is the desktop agent, which is why createWebView
	// and setWebSetting treat m_userAgent == 1 as desktop mode.
	private static final String[] USER_AGENTS = new String[] 
	{ 
	    null, // indicates the default agent
	    DESKTOP_USERAGENT,
	    IPHONE_USERAGENT,
	    IPAD_USERAGENT
	};

	// This is a constant for the number of web different web page which we can load
	public static final int WEBPAGE_MAX_NUM = 99;

	// Upper limit of the pictured count for which a page is still handled on new pictures
	public static final int STATUS_PICTURED_AND_VIEWED_LIMIT = 50;

	// For tracking the status of the given speed dial url
	public static final int STATUS_SPEED_DIAL_NA							= 0;
	// Usual path of a speed dial load: SHOULD_OVER_RIDE_URL on the click, STARTED on page start,
	// FINISHED on page finish, DRAW_OK on the next picture, DRAWING while a capture is pending,
	// then NA.
	public static final int STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL 	= 1;
	public static final int STATUS_SPEED_DIAL_STARTED 					= 2;
	public static final int STATUS_SPEED_DIAL_FINISHED 					= 3;
	public static final int STATUS_SPEED_DIAL_ON_NEW_PIC 				= 4;
	public static final int STATUS_SPEED_DIAL_DRAW_OK 					= 5;
	public static final int STATUS_SPEED_DIAL_DRAWING 					= 6;
	public static final int STATUS_SPEED_DIAL_DRAW_DONE 				= 7;

	// For tracking the number of screenshot taken from one page
	public static final int STATUS_LOADING				= 0;
	// The pictured list starts at STATUS_LOADING and gains one per handled picture, so values
	// above 1 are counts rather than states.
	public static final int STATUS_PICTURED			= 1;

	// The webview list for holding the creating webviews
	ArrayList m_webViewList;
	// All per-tab lists keep the same length: the placeholder at 0 plus one entry per tab.
	ArrayList m_progressList;
	ArrayList m_urlList;
	ArrayList m_faviconList;
	private ArrayList m_picturedList;
	ArrayList m_webPageHeaderList;
	// true for a tab that uses the desktop user agent.
	private ArrayList m_uaDesktopList;
	ArrayList m_titleToSaveList;
	private ArrayList m_urlToSaveList;

	// Holds, per tab, the AdmobHelper.shouldShowAdview result for the current load, set on its
	// first picture.
	ArrayList mShouldShowAdList;
	
	
	private RelativeLayout m_baseLayout;
	
	// Current Index:
	// The current active index of the webview
	int m_currentIndex;

	// Current Count:
	// The number of the webview we have on hand
	int m_allWebViewsCount;

	// For reference to referred activity.
	// We need to refer activity to access Context for creating each tool or component in the user interface
	ExsoulActivity m_activity;	

	// User settings applied to every webview
	UserSetting m_webSetting;

	// Determine whether user agent has been changed.
	// Also: determine cache, history, cookie, form data, and passwords have been cleared.
	private static boolean m_agentChanged;
	// These flags are static: every WebPage instance shares them, and constructing one resets them
	// to false.
	private static boolean m_cacheClear;
	private static boolean m_historyClear;
	private static boolean m_cookieClear;
	private static boolean m_formDataClear;
	private static boolean m_passwordsClear;	

	// Variable below is about handling javascript communication between html and this app through bridge
	Handler m_handlerForJS;
	
	// Speed dial urls whose screenshots still have to be drawn
	private List m_urlListToDrawDial; 
	
	// This holds the speed dial url and status of each web page
	private ArrayList m_sdUrl;
	// Laid out like the other per-tab lists. m_sdStatus holds STATUS_SPEED_DIAL_* values, and
	// m_sdUrl is non-empty only after a speed dial click.
	private ArrayList m_sdStatus;
	
	// Ad view shared by the web page headers
	private AdView mAdView;

	// upon successfully ad load
	boolean mAdLoaded;
	
	private static boolean m_reloadExsoulHome;
	
	// Clients and listeners attached to every webview
	private WebPage$ExsoulWebViewClient m_webViewClient;
	private WebPage$ExsoulWebChromeClient m_webChromeClient;
	private WebPage$WebViewDrawListener m_drawListener;
	private WebPage$ExsoulDownloadListener m_dlListener;
	View m_videoProgressView;
	
	public WebPage(ExsoulActivity activity, RelativeLayout baseLayout)
	{
		m_webViewList = new ArrayList();
		// The placeholder makes list positions equal tab numbers starting at 1.
		m_webViewList.add(null);
		m_urlList = new ArrayList();
		m_urlList.add(null);
		m_progressList = new ArrayList();
		m_progressList.add(null);
		m_faviconList = new ArrayList();
		m_faviconList.add(null);
		m_picturedList = new ArrayList();
		m_picturedList.add(null);
		m_webPageHeaderList = new ArrayList();
		m_webPageHeaderList.add(null);
		m_uaDesktopList = new ArrayList();
		m_uaDesktopList.add(null);

		m_titleToSaveList = new ArrayList();
		m_titleToSaveList.add(null);
		m_urlToSaveList = new ArrayList();
		m_urlToSaveList.add(null);
		
		mShouldShowAdList = new ArrayList();
		mShouldShowAdList.add(null);
		
		m_webSetting = new UserSetting();
		m_agentChanged = false;	
		m_cacheClear = false;
		m_historyClear = false;
		m_cookieClear = false;
		m_formDataClear = false;
		m_passwordsClear = false;
		
		m_handlerForJS = new Handler();
		// Synchronized because worker threads started by the draw listener remove entries.
		m_urlListToDrawDial = Collections.synchronizedList( new ArrayList() );  
		
		m_sdUrl = new ArrayList();
		m_sdStatus = new ArrayList();
		m_sdUrl.add(null);
		m_sdStatus.add(null);
		
		m_reloadExsoulHome = false;
		
		// No web pages yet; index 0 of every list is a placeholder
		m_currentIndex = 0;
		m_allWebViewsCount = 0;

		m_activity = activity;
		m_baseLayout = baseLayout;
		
		mAdLoaded = false;
		// No ad view is created when a license is installed or below Gingerbread; every ad method
		// checks mAdView for null.
		if( !m_activity.isLicenseInstalled() &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
		{
			mAdView = AdmobHelper.getAdView(activity);			
			// mAdLoaded records only the latest load result. updateAdViewVisibility reads it when
			// a tab is shown or first pictured.
			mAdView.setAdListener(new AdListener()
			{
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					mAdLoaded = false;
				}

				@Override
				public void onAdLoaded()
				{
					mAdLoaded = true;
				}				
			});
		}
	}
	
	private void addAdview(int index)
	{
		if(mAdView != null)
			((WebPageHeader)m_webPageHeaderList.get(index)).addAdView(mAdView);
	}

	// This method creates a new web page to add to the display
	private WebView createWebPage(Context context, String url)
	{
		// Create new tab from new WebView
		WebView newTab = createWebView(context, url);
		
		// Update the relevant array
		// The reason why I put empty string values in each array is
		// because we need to have ability to set url, progress, favicon etc..
		// using given index number on each array, and if we do not have a length in an array,
		// we will have exceptions. That's why put empty space values in an array.
		m_urlList.add("");
	   m_progressList.add(0);
		m_faviconList.add(null);
	   m_picturedList.add(0);
	   m_titleToSaveList.add("");
	   // m_urlToSaveList starts with the requested URL, while m_urlList stays empty until
	   // onPageStarted sets it. createWebView has already appended to the webview, header and
	   // desktop lists; these lines bring the rest to the same length.
	   m_urlToSaveList.add(url);

	   // Speed Dial
	   m_sdUrl.add("");
		// A new tab starts at 1, SHOULD_OVER_RIDE_URL, with an empty URL. Its first load therefore
		// goes through STARTED, FINISHED and DRAW_OK, but isSpeedDialDrawOK rejects the empty URL,
		// so nothing is captured.
		m_sdStatus.add(1);
		
		mShouldShowAdList.add(false);
		
		return newTab;
	}

	// Returns a web view for putting it in the web page
	private WebView createWebView(Context context, String url)
	{
		// Create new webview. My TitleBarWebView class overrides WebView class to implement own header bar.
		final TitleBarWebView newWebView = TitleBarWebView.getInstance(context);
		// Below API 17 a page's script could reach any public method through the bridge, so it is
		// only added where @JavascriptInterface limits it to the adapter's two methods.
		if (Build.VERSION.SDK_INT >= 17)
			((TitleBarWebView) newWebView).addJavascriptInterface(new WebPage$JavaScriptAdapter(this), "android");
		newWebView.setScrollBarStyle(0);

		// Set webview setting
		newWebView.setWebViewClient(m_webViewClient);
		// Every tab gets the same instances built in initClient.
		newWebView.setWebChromeClient(m_webChromeClient);
		newWebView.setPictureListener(m_drawListener);
		newWebView.setOnCreateContextMenuListener(m_activity);
		newWebView.setDownloadListener(m_dlListener);
		newWebView.setLongClickable(true);
		newWebView.requestFocus();

		// Set user settings into the given web view
		UserSetting settings = m_webSetting;	
		WebSettings webViewSettings = newWebView.getSettings();
        		
		setUserAgent(webViewSettings, settings.m_userAgent);
        webViewSettings.setLoadWithOverviewMode(settings.m_loadPage);
	    webViewSettings.setJavaScriptEnabled(settings.m_javascriptEnable);
	    // Scripts may open windows on their own only when pop-up blocking is off.
	    webViewSettings.setJavaScriptCanOpenWindowsAutomatically(!(settings.m_blockPopups));
		this.setPluginState(webViewSettings, settings.m_pluginsEnable);              
		webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webViewSettings.setLoadsImagesAutomatically(settings.m_loadImages);
		webViewSettings.setSaveFormData(settings.m_saveFormData);
		webViewSettings.setSavePassword(settings.m_rememberPasswords);
		// valueOf needs m_textSize to be exactly a TextSize constant name; any other string throws
		// IllegalArgumentException.
		webViewSettings.setTextSize(WebSettings.TextSize.valueOf(settings.m_textSize));
		webViewSettings.setDefaultTextEncodingName(settings.m_textEncoding);
	        
		// HTML5 API flags
        webViewSettings.setUseWideViewPort(true);
		webViewSettings.setAllowFileAccess(true);
		webViewSettings.setDomStorageEnabled(true);
		// Geolocation, app cache and database files all go under the app's data directory, the
		// parent of getFilesDir().
		String dbPath = m_activity.getFilesDir().getParentFile().getPath();
		webViewSettings.setGeolocationDatabasePath(dbPath);
		webViewSettings.setGeolocationEnabled(settings.m_enableGeolocation);
		
		webViewSettings.setSupportMultipleWindows(true);
		webViewSettings.setSupportZoom(true);
		webViewSettings.setLightTouchEnabled(false);
		webViewSettings.setBuiltInZoomControls(true);
		webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// HTML5 configuration parametersettings.
		webViewSettings.setAppCacheEnabled(true);
		webViewSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
		webViewSettings.setAppCachePath(dbPath + "/cache");
		webViewSettings.setDatabaseEnabled(true);
		webViewSettings.setDatabasePath(dbPath + "/database");
		
		// On KitKat and later, built-in zoom stays on with the on-screen controls hidden. Earlier
		// versions set the settings field mBuiltInZoomControls to false by reflection; if that
		// fails, built-in zoom is simply turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			webViewSettings.setBuiltInZoomControls(true);
			webViewSettings.setDisplayZoomControls(false);
			webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}
		else
		{
			try
			{
				Field M = newWebView.getSettings().getClass().getDeclaredField("mBuiltInZoomControls");
				M.setAccessible(true);
				M.set(newWebView.getSettings(), false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				newWebView.getSettings().setBuiltInZoomControls(false);
			}
		}

		// Create new header menu (header bar) which lies on the top of each webview
		WebPageHeader webPageHeader = new WebPageHeader(m_activity);

		// Set the header bar into the webview
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)			
			((JBTitleBarWebView)newWebView).ktSetHeaderBar(webPageHeader.getWebPageHeaderLayout());
		else
			newWebView.setEmbeddedTitleBarCompat(webPageHeader.getWebPageHeaderLayout());

		// Load given URL        
		loadUrlFromWebView(newWebView, url);

		// Add new webview and webpageheader into the relevant array
		m_webViewList.add(newWebView);
		m_webPageHeaderList.add(webPageHeader);
		// The tag uses m_allWebViewsCount, which addWebPage has already raised, so it equals the
		// tab's list position; the third tab, for example, is tagged 3.
		m_uaDesktopList.add(m_webSetting.m_userAgent == 1 ? true : false);

		// Set tag for the newly created webview for later on getting index of it
		((WebView)newWebView).setTag(String.valueOf(m_allWebViewsCount));

		return newWebView;
	}

	// This is a method for getting current webview's index
	public static int getIndex(View webview)
	{
		// Views with no tag or an empty tag map to -1; a tag that is not a number throws
		// NumberFormatException.
		String viewTag = (String)webview.getTag();
		int index = -1;
		if ( (viewTag != null) && (viewTag.length() > 0) )
			index = Integer.parseInt( (String)webview.getTag() );
		return index;			
	}
	
	// Define injector for loading url. Every method that loads url from certain webview
	// should invoke this method
	private void loadUrlFromWebView(WebView newWebView, String appendingUrl)
	{
        // An empty URL leaves the new tab blank with nothing loaded.
        if (appendingUrl.equals(""))
        	return;

        if ( appendingUrl.equalsIgnoreCase("jelly://home") || 
        	  SpeedDial.getUrlWithoutExsoulTag(appendingUrl).equalsIgnoreCase("jelly://home") )
        {
        	// Retrieve user manually added speed dial list and load our startup home page
        	// instead of loading our empty default html page
        	loadExsoulHome(newWebView);
		}
        else
		{
			if(appendingUrl.startsWith("jelly://"))
				newWebView.loadUrl(SpeedDial.getUrlWithoutExsoulTag(appendingUrl));
			else
				newWebView.loadUrl(appendingUrl);
		}				
	}
	
	private void reload(int index)
	{
		((TitleBarWebView)m_webViewList.get(index)).reload();
	}
	
	private void removeAdView(int index)
	{
		if(mAdView != null)
			((WebPageHeader)m_webPageHeaderList.get(index)).removeAdView(mAdView);
	}	
	
	public static void setAgentChanged(boolean flag)
	{
		m_agentChanged = flag;
	}
	
	public static void setCacheClear(boolean flag)
	{
		m_cacheClear = flag;
	}
	
	public static void setCookieClear(boolean flag)
	{
		m_cookieClear = flag;
	}
	
	public static void setFormDataClear(boolean flag)
	{
		m_formDataClear = flag;
	}
	
	public static void setHistoryClear(boolean flag)
	{
		m_historyClear = flag;
	}
	
	public static void setPasswordsClear(boolean flag)
	{
		m_passwordsClear = flag;
	}

    // Apply the plugin state; before API 8 this is done through setPluginsEnabled via reflection
    private void setPluginState(android.webkit.WebSettings settings, int state)
    {
    	// Without PluginState, ON maps to setPluginsEnabled(true) and OFF or ON_DEMAND to false; a
    	// failed reflective call leaves things as they were.
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
     	{
         	if ( state == PluginState.ON.ordinal() )
         	{
             	try
             	{
                 	java.lang.reflect.Method pluginStateMethod = WebSettings.class.getMethod("setPluginsEnabled", new Class[] { Boolean.TYPE });
                 	pluginStateMethod.invoke(settings, new Object[] { Boolean.valueOf(true) });
             	}
             	catch (Throwable e)
             	{
             		// For some reason the call to WebView failed, leave plugin state unchanged
             	}
         	}
         	else
         	{
             	try
                 {
                 	java.lang.reflect.Method pluginStateMethod = WebSettings.class.getMethod("setPluginsEnabled", new Class[] { Boolean.TYPE });
                 	pluginStateMethod.invoke(settings, new Object[] { Boolean.valueOf(false) });
                 }
                 catch (Throwable e)
                 {
                 	// For some reason the call to WebView failed, leave plugin state unchanged
                 }
         	}
     	}
    	else
    	{
        	// state is compared with the enum ordinals. Any value other than OFF or ON_DEMAND,
        	// including values out of range, becomes ON.
        	if ( state == PluginState.OFF.ordinal() )
        	{
            	settings.setPluginState(PluginState.OFF);
        	}
        	else if ( state == PluginState.ON_DEMAND.ordinal() )
        	{
            	settings.setPluginState(PluginState.ON_DEMAND);
        	}
        	else // then ON
        	{
            	settings.setPluginState(PluginState.ON);
        	}
        }
    }

	public static void setReloadExsoulHome(boolean flag)
	{
		m_reloadExsoulHome = flag;
	}	
	
	// These bellow are simple getter and setters		
	public static boolean shouldAgentChanged()
	{
    	return m_agentChanged;
	}
	
	public static boolean shouldCacheClear()
	{
    	return m_cacheClear;
	}
	
	public static boolean shouldCookieClear()
	{
    	return m_cookieClear;
	}
	
	public static boolean shouldFormDataClear()
	{
    	return m_formDataClear;
	}
	
	public static boolean shouldHistoryClear()
	{
    	return m_historyClear;
	}
	
	public static boolean shouldPasswordsClear()
	{
    	return m_passwordsClear;
	}
	
	public static boolean shouldReloadExsoulHome()
	{
		return m_reloadExsoulHome;
	}	
	
	final void updateAdViewVisibility(int index)
	{
		if(mAdView == null)
			return;
		
		// The ad is shown only when there is no license, this tab's ad flag is true and an ad has
		// loaded; otherwise it is GONE.
		if(!m_activity.isLicenseInstalled() && ((Boolean)mShouldShowAdList.get(index)).booleanValue() && mAdLoaded)
			mAdView.setVisibility(View.VISIBLE);
		else
			mAdView.setVisibility(View.GONE);
	}
	
	public void OnLicenseKeyInstalled()
	{
		updateAdViewVisibility(m_currentIndex);
	}	

	// Add speed dial url which we need to do something on screen shot
	public void addUrlListToDrawDial(String url)
	{
		List list = m_urlListToDrawDial;			
		try
		{
			// Duplicates are matched ignoring case; an existing match leaves the list unchanged.
			for (int i=0, length = list.size(); i<length; i++)
	    	{ 
	       	if ( ((String)list.get(i)).equalsIgnoreCase(url) )
	       	{
	       		// Find same URL in the list!
	       		return;
	       	}
			}
		
	    	list.add(url);
		}
		catch (Exception e)
		{
		}			
	}
	
	// This is a method for creating new tab and setting a webview on it.
	public boolean addWebPage(String startingUrl, boolean isViewChangeMenuInvisible)
	{
		// At 99 tabs this returns false and changes nothing.
		if(m_allWebViewsCount < WEBPAGE_MAX_NUM)
    	{
			// Opening in front first detaches the visible tab; index 0 means no tab is visible
			// yet.
			if (!isViewChangeMenuInvisible)
			{
				// First remove the old webview that is currently active 
				// we will set new webview later on 
				if (m_currentIndex > 0)
					setWebPageVisibility(m_currentIndex, false);
			}

	    	m_allWebViewsCount++;
			
	    	// The new tab becomes current when it opens in front, or when it is the first tab even
	    	// if a background open was asked for. With 2 tabs and current tab 1, a background open
	    	// makes the count 3 and leaves the current tab at 1.
	    	if (!isViewChangeMenuInvisible || m_allWebViewsCount == 1)
	    	    m_currentIndex = m_allWebViewsCount;

	    	// Create new webview and retrieve it.
	    	WebView newWebView = createWebPage(m_activity, startingUrl);
			
	    	/////////////////////////////////////////
	    	// Option 0. add webpage & Show it
	    	/////////////////////////////////////////
	    	if (!isViewChangeMenuInvisible || m_allWebViewsCount == 1)
	    	{
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		    	{
		    		LinearLayout headerLayout = ((WebPageHeader)m_webPageHeaderList.get(m_currentIndex)).getWebPageHeaderLayout();
		    		
					// From KitKat on, the header is its own view pinned to the top of the base
					// layout, and the webview is placed below it. Earlier versions embed the
					// header in the webview, so only the webview is added.
					RelativeLayout.LayoutParams headerLP = Utility.layoutParamsR(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.ALIGN_PARENT_TOP);

					m_baseLayout.addView(headerLayout, headerLP);					

			    	RelativeLayout.LayoutParams lp = Utility.layoutParamsR(
			    			RelativeLayout.LayoutParams.FILL_PARENT,
			    			RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.ABOVE,
							100);
			    	lp.addRule(RelativeLayout.BELOW, headerLayout.getId());
					m_baseLayout.addView(newWebView, lp);
		    	}
		    	else
		    	{
			    	RelativeLayout.LayoutParams lp = Utility.layoutParamsR(
			    			RelativeLayout.LayoutParams.FILL_PARENT,
			    			RelativeLayout.LayoutParams.FILL_PARENT,
			    			RelativeLayout.ABOVE, 
							100);
					m_baseLayout.addView(newWebView, lp);
		    	}
		    	
		    	addAdview(m_currentIndex);
				updateAdViewVisibility(m_currentIndex);
	    	}

	    	return true;
    	}
    	return false;
	}

	// Clear cache
	public void cacheClear()
	{
		// Loops over tabs run from 1 to the count, skipping the placeholder.
		for (int i=1,length=m_allWebViewsCount; i<=length; i++)
			((TitleBarWebView)m_webViewList.get(i)).clearCache(true);
	}
	
	// Clear history
	public void clearHistory()
	{
		for (int i=1,length=m_allWebViewsCount; i<=length; i++)
			((TitleBarWebView)m_webViewList.get(i)).clearHistory();
	}
	
	// Clear cookie
	public void cookieClear()
	{
		android.webkit.CookieManager.getInstance().removeAllCookie();
	}
	
	// Clear form data
	public void formDataClear()
	{
		// Form data is cleared in the shared database and on the current webview only.
		android.webkit.WebViewDatabase.getInstance(m_activity).clearFormData();		
		((TitleBarWebView)m_webViewList.get(m_currentIndex)).clearFormData();
	}

	public Bitmap getCurrentFavicon()
	{
		return (Bitmap) m_faviconList.get(m_currentIndex);
	}
	
	// Getter for current tab (getter for current m_webViewList index)
	public int getCurrentIndex()
	{
		return m_currentIndex;
	}

	// Getter for current page's loading progress
	public int getCurrentProgress()
	{
		return ((Integer)m_progressList.get(m_currentIndex)).intValue();
	}
	
	// Getter for current web page's header title
	public String getCurrentTitleToSave()
	{
		return (String)m_titleToSaveList.get(m_currentIndex);
	}
	
	// Getter for current url from webview
	public String getCurrentUrl()
	{
		return (String)m_urlList.get(m_currentIndex);
	}
	
	// Getter for current url to save in database
	public String getCurrentUrlToSave()
	{
		return (String)m_urlToSaveList.get(m_currentIndex);
	}
	
	// Getter for current web view tab
	public WebView getCurrentWebView()
	{
		return (WebView)m_webViewList.get(m_currentIndex);
	}
	
	// Getter for current web view's picture status
	public int getPictured(int index)
	{
		int status = 0;
		// Indices out of range, and entries that are null or not an Integer, read as 0, which is
		// STATUS_LOADING.
		if(index > m_picturedList.size()-1) 
			return status; 
	
		try
		{
			status = ((Integer)m_picturedList.get(index)).intValue();
		}
		catch(Exception e)
		{
		}
		
		return status;
	}
	
	// Getter for the speed dial url of the given web page
	public String getSpeedDialUrl(int index)
	{
		return (String)m_sdUrl.get(index);
	}
	
	// Getter for number of web view tabs
	public int getTabCount()
	{
		return m_allWebViewsCount;
	}
	
	// Getter for current web view's desktop or mobile UA status
	public boolean getUADesktop(int index)
	{
		return ((Boolean)m_uaDesktopList.get(index)).booleanValue();
	}
	
	public String getUrlFromWebView(WebView webView)
	{
		String url = "";
		
		if(webView == null)
			return url;
		
    	// May still return null when the webview has no URL yet; setUrl turns null into an empty
    	// string.
    	url = webView.getUrl();
		
		return url;
	}	
	
	public String getUrlToSave(int index)
	{
		return (String)m_urlToSaveList.get(index);
	}
	
	// speeddial
	public String getUrlWithTagToDrawDial(String url)
	{
		List list = m_urlListToDrawDial;			
		try
		{
			for (int i=0, length = list.size(); i<length; i++)
	    	{ 
	       	// Each entry is stripped of its tag and compared, ignoring case, with the HTML-encoded
	       	// form of url, so entries must be stored encoded to match. Returns the tagged entry,
	       	// or an empty string when none matches.
	       	if ( SpeedDial.getUrlWithoutExsoulTag((String)list.get(i)).equalsIgnoreCase(TextUtils.htmlEncode(url)) )
	       	{
	       		// Find same URL in the list!
	       		return (String)list.get(i);
	       	}
			}
		}
		catch (Exception e)
		{
		}			

		return "";
	}
	
	// Getter for userSettings
	public UserSetting getUserSetting()
	{
		return m_webSetting;
	}
	
	// Getter for current web view's developed WebChromeClient
	public WebPage$ExsoulWebChromeClient getWebChromeClient()
	{
		return m_webChromeClient;
	}
	
	public void initClient( HeaderMenu headerMenu, FooterMenu footerMenu, FullScreenFooterMenu fsFooterMenu, ViewChangeMenu viewChangeMenu )
	{
		// Must run before the first addWebPage. Replacing the clients later affects only webviews
		// created afterwards.
		m_webViewClient					= new WebPage$ExsoulWebViewClient(this, headerMenu, footerMenu, fsFooterMenu, viewChangeMenu);
		m_webChromeClient 			= new WebPage$ExsoulWebChromeClient(this, headerMenu, footerMenu, fsFooterMenu, viewChangeMenu);
		m_drawListener 				= new WebPage$WebViewDrawListener(this, viewChangeMenu);
		m_dlListener 					= new WebPage$ExsoulDownloadListener(this, headerMenu);
    }	
	
	public boolean isSpeedDialDrawOK(int index)
	{
		String speedDialUrl = (String)m_sdUrl.get(index);

	   // Needs DRAW_OK and a non-empty speed dial URL. A tab whose load did not come from a speed
	   // dial click has an empty URL and never qualifies.
	   return ((Integer)m_sdStatus.get(index)).intValue() == STATUS_SPEED_DIAL_DRAW_OK &&
	   			speedDialUrl != null && !speedDialUrl.equals("");
	}		

	public boolean isSpeedDialDrawing(int index)
	{
	   return ((Integer)m_sdStatus.get(index)).intValue() == STATUS_SPEED_DIAL_DRAWING;
	}		
	
	public void loadExsoulHome(WebView webview)
	{
    	webview.loadDataWithBaseURL("jelly://home", SpeedDial.getBaseHtml(), "text/html", "UTF-8", "file:///android_asset/home.html");
   }
	
	// Load url into current webtab view.
	// So whenever you need to access a URL into the view tab, call this method.
    public void loadUrl(String appendingUrl)
	{
        if ( appendingUrl == null || appendingUrl.equalsIgnoreCase("jelly://home") ||
        	 SpeedDial.getUrlWithoutExsoulTag(appendingUrl).equalsIgnoreCase("jelly://home") )
        {
        	// Retrieve user manually added speed dial list and load our startup home page
        	// instead of loading our empty default html page
    		appendingUrl = "file:///android_asset/home.html";
        	loadExsoulHome((WebView)m_webViewList.get(m_currentIndex));
		}
        else if ( appendingUrl.startsWith("jelly://") )
        	((TitleBarWebView)m_webViewList.get(m_currentIndex)).loadUrl(SpeedDial.getUrlWithoutExsoulTag(appendingUrl));
        else
        	((TitleBarWebView)m_webViewList.get(m_currentIndex)).loadUrl(appendingUrl);
        
        setUrl(m_currentIndex, appendingUrl);
        m_progressList.set(m_currentIndex, 0);
	}
    
    // Pause every webview and its timers
    public void onPause()
    {
    	// Each tab is paused along with its timers; resume below runs the same calls in reverse
    	// order.
    	for (int i=1,length=m_allWebViewsCount; i<=length; i++)
    	{
    		((TitleBarWebView)m_webViewList.get(i)).onPause();
			((TitleBarWebView)m_webViewList.get(i)).pauseTimers();
		}
    }

    // Resume every webview and its timers
    public void onResume()
    {
    	for (int i=1,length=m_allWebViewsCount; i<=length; i++)
    	{
			((TitleBarWebView)m_webViewList.get(i)).resumeTimers();
    		((TitleBarWebView)m_webViewList.get(i)).onResume();
    	}
    }

    // Clear username/password
    public void passwordsClear()
	{
		try
		{
			WebViewDatabase manager = WebViewDatabase.getInstance(m_activity);
			manager.clearUsernamePassword();
			manager.clearHttpAuthUsernamePassword();
		}
		catch (Exception e)
		{
		}
	}
    
    // Reload the page you are currently loading
    public void reload()
	{
    	((TitleBarWebView)m_webViewList.get(m_currentIndex)).reload();
	}
    
    // Reload all page not exsoul home.
    public void reloadAllExceptExsoulHome()
	{
		for (int i=1,length=m_allWebViewsCount; i<=length; i++)
		{
			// Tabs showing home are skipped; reloadAllExsoulHome reloads exactly those.
			if(!((String)m_urlList.get(i)).equals("jelly://home"))
				reload(i);
		}
	}

    // Reload all exsoul home
    public void reloadAllExsoulHome()
	{
		for (int i=1,length=m_allWebViewsCount; i<=length; i++)
		{
			if(((String)m_urlList.get(i)).equals("jelly://home"))
				reload(i);
		}
	}
    
    // speeddial
    public void removeUrlListToDrawDial(String url)
	{
		List list = m_urlListToDrawDial;			
		try
		{
			for (int i=0, length = list.size(); i<length; i++)
	    	{ 
	       	// Matching ignores case, as in addUrlListToDrawDial.
	       	if ( ((String)list.get(i)).equalsIgnoreCase(url) )
	       	{
	       		// Find same URL in the list!
	       		list.remove(i);
	       	}
			}
		}
		catch (Exception e)
		{
		}			
	}
    
    // Remove webview
    public void removeWebPage(int index)
	{
    	// Detach the header bar before the webview is destroyed
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)	
    		((JBTitleBarWebView)m_webViewList.get(index)).ktSetHeaderBar(null);
    	
		((TitleBarWebView)m_webViewList.get(index)).stopLoading();
		((TitleBarWebView)m_webViewList.get(index)).setWebChromeClient(null);
		((TitleBarWebView)m_webViewList.get(index)).setWebViewClient(null);
		((TitleBarWebView)m_webViewList.get(index)).destroy();
		((WebPageHeader)m_webPageHeaderList.get(index)).destroy();

		// Each entry is nulled, then removed from every list so all stay aligned; later tabs shift
		// down one position.
		m_webViewList.set(index, null);
		m_progressList.set(index, null);
		m_urlList.set(index, null);
		m_faviconList.set(index, null);
		m_picturedList.set(index, null);
		m_webPageHeaderList.set(index, null);
		m_uaDesktopList.set(index, null);
		m_titleToSaveList.set(index, null);
		m_urlToSaveList.set(index, null);
		
		m_sdUrl.set(index, null);
		m_sdStatus.set(index, null);
		
		mShouldShowAdList.set(index, null);
		
		m_webViewList.remove(index);
		m_progressList.remove(index);
		m_urlList.remove(index);
		m_faviconList.remove(index);
		m_picturedList.remove(index);
		m_webPageHeaderList.remove(index);
		m_uaDesktopList.remove(index);
		m_titleToSaveList.remove(index);
		m_urlToSaveList.remove(index);

		m_sdUrl.remove(index);
		m_sdStatus.remove(index);
		
		mShouldShowAdList.remove(index);
		
		int tabCount = this.getTabCount();
		// The webviews that moved down are retagged with their new positions: removing tab 2 of 4
		// retags the old tabs 3 and 4 as 2 and 3. The loop reads up to getTabCount(), so the
		// caller must lower the count before this call.
		for (int i=index; i<=tabCount; i++) 
		{
			((TitleBarWebView)m_webViewList.get(i)).setTag(String.valueOf(i));
	    }
	}
    
	// This sets index on Current web tab  
	public void setCurrentIndex(int index)
	{
		m_currentIndex = index;
	}
    
    // Set picture captured status for this web page
	public void setPictured(int index, int status)
	{
		try
		{
			// An index out of range is ignored.
			m_picturedList.set(index, status);
		}
		catch(Exception e)
		{
		}
	}
	
	// Set count of web view tabs
	public void setTabCount(int count)
	{
		m_allWebViewsCount = count;
	}	
	
	// Update current web page's desktop ua mode status
	public void setUADesktop(int index, boolean ua)
	{
		m_uaDesktopList.set(index, ua);
	}
	
	// Set url of the current webview and update relevant array
	public void setUrl(int index, String url)
	{
		if(url == null)
			url = "";
		
		url = url.equalsIgnoreCase("file:///android_asset/home.html") ? "jelly://home" : url;
		
		m_urlList.set(index, url);
	}
	
	// Set url of the current webview and update relevant array
	public void setUrlToSave(int index, String url)
	{
		if(url == null)
			url = "";
	
		url = url.equalsIgnoreCase("file:///android_asset/home.html") ? "jelly://home" : url;
		m_urlToSaveList.set(index, url);			
	}
    
    // Update user agent
	public void setUserAgent(WebSettings webSettings, int index)
	{
		// Indices past the table fall back to null, the default agent.
		if (index < USER_AGENTS.length)
		    webSettings.setUserAgentString(USER_AGENTS[index]);
		else
			webSettings.setUserAgentString(null);
	}
	
	// This method adds/removes a webview to/from the layout as the currently viewed web page.
    public void setWebPageVisibility(int index, boolean showNodeletionMode)
	{
    	// true attaches the tab's header (KitKat and later) and webview to the base layout, adds
    	// the ad, raises the render priority and applies the same JavaScript rule as
    	// onPageStarted. false detaches them and lowers the priority. Exceptions in either branch
    	// are swallowed.
    	if ( showNodeletionMode )
    	{
    		/////////////////////////////////////////
	    	// Option 0. add webpage & Show it
	    	/////////////////////////////////////////
			try
			{
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		    	{
		    		LinearLayout headerLayout = ((WebPageHeader)m_webPageHeaderList.get(index)).getWebPageHeaderLayout();
		    		RelativeLayout.LayoutParams headerLP = Utility.layoutParamsR(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.ALIGN_PARENT_TOP);
					m_baseLayout.addView(headerLayout,
										 headerLP);
					
			    	RelativeLayout.LayoutParams lp = Utility.layoutParamsR(
								    			RelativeLayout.LayoutParams.FILL_PARENT,
								    			RelativeLayout.LayoutParams.FILL_PARENT,
												RelativeLayout.ABOVE,
												100);
			    	lp.addRule(RelativeLayout.BELOW, headerLayout.getId());
					m_baseLayout.addView((WebView)m_webViewList.get(index),
										 lp);
			    	((JBTitleBarWebView)m_webViewList.get(index)).ktUpdateHeaderVisibility();
		    	}
		    	else
		    	{
	    	    	RelativeLayout.LayoutParams lp = Utility.layoutParamsR(
									    			RelativeLayout.LayoutParams.FILL_PARENT,
									    			RelativeLayout.LayoutParams.FILL_PARENT,
									    			RelativeLayout.ABOVE, 
													100);
					m_baseLayout.addView((WebView)m_webViewList.get(index),
										 lp);
		    	}
			    			    			    	
			    addAdview(index);	    
			    updateAdViewVisibility(index);
			    
				((TitleBarWebView)m_webViewList.get(index)).getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				WebSettings webViewSettings = ((TitleBarWebView)m_webViewList.get(index)).getSettings();
			    String url = (String)m_urlList.get(index);
				if(url.equals("jelly://home") || url.equals("file:///android_asset/home.html"))
			    	webViewSettings.setJavaScriptEnabled(true);
				else
					webViewSettings.setJavaScriptEnabled(m_webSetting.m_javascriptEnable);				
			}
			catch (Exception e)
			{
			}
			
			((TitleBarWebView)m_webViewList.get(index)).requestFocus();
     }
     else
     {
         try
         {
	       // Remove webview from the layout
	        removeAdView(index);	        
  	     	m_baseLayout.removeView((WebView)m_webViewList.get(index));
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)			
	        	m_baseLayout.removeView(((WebPageHeader)m_webPageHeaderList.get(index)).getWebPageHeaderLayout());
	        
		    ((TitleBarWebView)m_webViewList.get(index)).getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
         }
         catch (Exception e)
         {
         }
      }
   }

	// Set settings such as useragent etc.
	public void setWebSetting(UserSetting settings)
	{
		// Save the settings first locally for later use
		m_webSetting = settings;
		
		// Apply the settings to every webview
		for (int i=1,length=this.getTabCount(); i<=length; i++)
		{
			// The user agent and desktop flag are reapplied only while shouldAgentChanged() is
			// set; the other settings are always applied. JavaScript follows the setting here even
			// on home tabs, until their next onPageStarted or setWebPageVisibility turns it back
			// on.
			if ( shouldAgentChanged() )
			{
				this.setUserAgent(((TitleBarWebView)m_webViewList.get(i)).getSettings(), m_webSetting.m_userAgent);
				this.setUADesktop(i, m_webSetting.m_userAgent == 1 ? true : false);
			}			
			
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setLoadWithOverviewMode(m_webSetting.m_loadPage);
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setJavaScriptCanOpenWindowsAutomatically(!(m_webSetting.m_blockPopups));
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setLoadsImagesAutomatically(m_webSetting.m_loadImages);
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setJavaScriptEnabled(m_webSetting.m_javascriptEnable);
			this.setPluginState(((TitleBarWebView)m_webViewList.get(i)).getSettings(), m_webSetting.m_pluginsEnable);
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setSaveFormData(m_webSetting.m_saveFormData);
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setSavePassword(m_webSetting.m_rememberPasswords);
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setGeolocationEnabled(m_webSetting.m_enableGeolocation);
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setTextSize(WebSettings.TextSize.valueOf(m_webSetting.m_textSize));
			((TitleBarWebView)m_webViewList.get(i)).getSettings().setDefaultTextEncodingName(m_webSetting.m_textEncoding);
		}
		
		// Update accept cookies option
		android.webkit.CookieManager.getInstance().setAcceptCookie(m_webSetting.m_acceptCookies);
	}

	// Stop loading the page you are currently loading
	public void stopLoading()
	{
		// Stopping clears any pending speed dial state for the current tab before the load stops.
		updateSpeedDialUrlAndStatus(m_currentIndex, "", STATUS_SPEED_DIAL_NA);
		
		((TitleBarWebView)m_webViewList.get(m_currentIndex)).stopLoading();
	}
	
	// Reset the speed dial status of every web page
	public void updateSpeedDialStatusToNA()
	{
		// Covers the placeholder at 0 as well, so count + 1 entries.
		for(int i=0,count=m_allWebViewsCount+1;i<count;i++)
		{
			m_sdStatus.set(i, STATUS_SPEED_DIAL_NA);
			m_sdUrl.set(i, "");
		}		
	}
	
	// Update speed dial status 
	public void updateSpeedDialUrlAndStatus(int index, String url, int status)
	{
		// Only SHOULD_OVER_RIDE_URL stores url; the other callers pass empty strings, and every
		// reset clears it. A speed dial click moves through 1, 2 on page start (2 again on
		// redirects), 3 on finish, 5 on the next picture, 6 during capture, and back to 0.
		if(status == STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL)
		{
			m_sdUrl.set(index, url);
			m_sdStatus.set(index, status);
		}
		// A page may start loading several times on redirects; the status is kept
		// only while a speed dial load is pending.
		else if(status == STATUS_SPEED_DIAL_STARTED)
		{
			int currentSpeedDialStatus = ((Integer)m_sdStatus.get(index)).intValue();
			
			if(currentSpeedDialStatus == STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL || 
				currentSpeedDialStatus == STATUS_SPEED_DIAL_STARTED)
			{
				m_sdStatus.set(index, status);
			}
			else // Not a speed dial load, so reset
			{
				m_sdUrl.set(index, "");
				m_sdStatus.set(index, STATUS_SPEED_DIAL_NA);
			}
		}		
		else if(status == STATUS_SPEED_DIAL_FINISHED)
		{
			int currentSpeedDialStatus = ((Integer)m_sdStatus.get(index)).intValue();
			
			if(currentSpeedDialStatus == STATUS_SPEED_DIAL_STARTED)
			{
				m_sdStatus.set(index, status);
			}
			else // Not a speed dial load, so reset
			{
				m_sdUrl.set(index, "");
				m_sdStatus.set(index, STATUS_SPEED_DIAL_NA);
			}
		}		
		else if(status == STATUS_SPEED_DIAL_ON_NEW_PIC)
		{
			// A new picture turns FINISHED into DRAW_OK and leaves a pending click or a capture in
			// progress as they are.
			int currentSpeedDialStatus = ((Integer)m_sdStatus.get(index)).intValue();
			
			if(currentSpeedDialStatus == STATUS_SPEED_DIAL_FINISHED)
			{
				m_sdStatus.set(index, STATUS_SPEED_DIAL_DRAW_OK);
			}
			else if(currentSpeedDialStatus == STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL)
			{
				m_sdStatus.set(index, STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL);
			}
			else if(currentSpeedDialStatus == STATUS_SPEED_DIAL_DRAWING)
			{
				// Keep the drawing status
			}			
			else // Not a speed dial load, so reset
			{
				m_sdUrl.set(index, "");
				m_sdStatus.set(index, STATUS_SPEED_DIAL_NA);
			}
		}
		// This occurs on draw speed dial sequence
		else if(status == STATUS_SPEED_DIAL_DRAWING)
		{
			m_sdStatus.set(index, STATUS_SPEED_DIAL_DRAWING);
		}
		else
		{
			// NA and any status not handled above are stored as given, and the URL is cleared.
			m_sdStatus.set(index, status);
			m_sdUrl.set(index, "");
		}
	}
}
