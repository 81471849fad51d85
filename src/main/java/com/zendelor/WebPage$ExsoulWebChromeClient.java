/*
 * Receives page-level events from every webview and passes them on to WebPage's per-tab lists and
 * to the header, footer, full-screen footer and tab-switcher menus. WebPage.getIndex finds the tab
 * behind each event, and events from untagged views are ignored. The class also opens new tabs for
 * window requests, answers geolocation and script dialogs, starts the file chooser, reacts to
 * marker strings in console messages, and shows full-screen video. onShowCustomView and
 * onHideCustomView must pair up through m_customView and m_customViewCallback. m_surfaceCreated is
 * written from a background thread and read elsewhere, which is why it and m_customView are
 * volatile.
 */
package com.zendelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// This is WebChromeClient and it is written by extending
//WebChromViewClient. This handles analysing WebView's activity
// and taking certain corresponding action to the activity. 
// It is a good place to receive events from flash, such as
// onShowCustomView and onHideCustomView etc..
class WebPage$ExsoulWebChromeClient extends WebChromeClient
{
	/**
	 * Fill-parent params, used both for the custom view inside its holder and for the holder on
	 * the decor view.
	 */
	private FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	
	public WebPage$ExsoulWebChromeClient(WebPage webpage, HeaderMenu headermenu, FooterMenu footermenu, FullScreenFooterMenu fsfootermenu, ViewChangeMenu viewChangeMenu)
	{
		super();
		webPage = webpage;
		m_headerMenu = headermenu;
		m_footerMenu = footermenu;
		m_FSFooterMenu = fsfootermenu;
		m_viewChangeMenu = viewChangeMenu;
		m_fullscreenContainer = null;
		m_customView = null;
		m_defaultPoster = null;
		m_customViewCallback = (WebChromeClient.CustomViewCallback)null;
		m_surfaceCreated = false;
		m_uploadMessage = null;
	}

	/**
	 * m_fullscreenContainer and m_customView are non-null only while a full-screen view is
	 * showing. A non-null m_customView makes onShowCustomView refuse a second view.
	 */
	private FullscreenHolder m_fullscreenContainer;
	private volatile View m_customView;
	private Bitmap m_defaultPoster;
	private WebChromeClient.CustomViewCallback m_customViewCallback;
	/**
	 * Becomes true two seconds after a custom view appears and false when it is hidden; see
	 * setSurfaceCreated.
	 */
	volatile boolean m_surfaceCreated;
	final WebPage webPage;                
    FullScreenFooterMenu m_FSFooterMenu;
    FooterMenu m_footerMenu;
    ViewChangeMenu m_viewChangeMenu;	
    private HeaderMenu m_headerMenu;
	/**
	 * Callback from the latest openFileChooser call. It is kept until the activity reads it
	 * through getUploadMessage and drops it with clearUploadMessage.
	 */
	private ValueCallback m_uploadMessage;
	
	// Forget the pending file upload callback
    public void clearUploadMessage()
    {
    	m_uploadMessage = null;
    }			

	// Getter for custom view to view fulllscreen view when app detected full screen video
	public View getCustomView()
	{
		return m_customView;
	}

	@Override
	public Bitmap getDefaultVideoPoster()
	{
		// The poster is decoded lazily, once, and the same Bitmap is returned for every later
		// request.
		if(m_defaultPoster == null)
	    {
	    	m_defaultPoster = BitmapFactory.decodeResource(webPage.m_activity.getResources(), R.drawable.default_video_poster);
	    }
		
	    return m_defaultPoster;
	}

	boolean getSurfaceCreated()
	{
		return m_surfaceCreated;
	}

	public ValueCallback getUploadMessage()
	{
		return m_uploadMessage;
	}

	// inflate the template xml for the video loading progress view
	@Override
	public View getVideoLoadingProgressView()
	{
		// The inflated view is cached on WebPage, so all tabs share one progress view.
		if (webPage.m_videoProgressView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(webPage.m_activity);
			webPage.m_videoProgressView = inflater.inflate(R.layout.video_progress, null);
		}
		
		return webPage.m_videoProgressView;
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID)
	{
		if(message != null)
		{
			// A page asks for these two native actions by logging text that contains a marker.
			// Matching is by substring, so any console message that contains the marker triggers
			// the action. The first test wins, so a message containing both markers only adds a
			// speed dial.
			if(message.indexOf("addExsoulSpeedDial") >= 0)			
				new WebPage$JavaScriptAdapter(webPage).addExsoulSpeedDial();
			else if(message.indexOf("loadUrlOnCurrentWebView") >= 0)
				new WebPage$JavaScriptAdapter(webPage).loadUrlOnCurrentWebView("jelly://home");
		}
		
		super.onConsoleMessage(message, lineNumber, sourceID);
	}	
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg)
	{
		// When link has been clicked with target="_blank," WebView cannot
		// handle so we have to do manually. So here we create new webview tab
		// with link URL.
		if(isUserGesture)
		{
			// Limit the number of action
			boolean webViewCountLessThanMax = true;
			
			// At the tab limit no window is created. The link under the last touch in the current
			// tab is loaded there instead, and the method returns false to tell WebView the window
			// request was refused.
			if(webPage.m_allWebViewsCount >= WebPage.WEBPAGE_MAX_NUM)
			{
				webViewCountLessThanMax = false;

				WebView.HitTestResult result = ((TitleBarWebView)webPage.m_webViewList.get(webPage.m_currentIndex)).getHitTestResult();
				
				if ( result != null )
				{
					webPage.loadUrl((String)result.getExtra());
				}
			}
			else
			{
				// addWebPage opens the new tab. When m_openInBackground is true the current tab
				// stays in front, and the tab button is added without being selected.
				boolean openInBackground = webPage.getUserSetting().m_openInBackground;
				webPage.addWebPage("", openInBackground);
				m_viewChangeMenu.addWebPageButton(!openInBackground);
				
				// The menus are refreshed for the current tab, which is the new tab only when it
				// opened in the foreground.
				m_footerMenu.renewFooterMenu((WebView)webPage.m_webViewList.get(webPage.m_currentIndex), (((Integer)webPage.m_progressList.get(webPage.m_currentIndex)).intValue()), webPage.m_allWebViewsCount);
				m_FSFooterMenu.renewFooterMenu((WebView)webPage.m_webViewList.get(webPage.m_currentIndex));
				// addWebPage appends the new webview and raises the count first, so it sits at
				// index m_allWebViewsCount. It is handed back through the transport, and sending
				// the message makes WebView load the target there.
				try
				{
					((WebView.WebViewTransport)resultMsg.obj).setWebView((WebView)webPage.m_webViewList.get(webPage.m_allWebViewsCount));
					resultMsg.sendToTarget();
					
		      	m_viewChangeMenu.bringToFront();
		      	m_footerMenu.bringToFront();
		      	m_headerMenu.bringToFront();
				}
				catch (Exception e)
				{
				}				
			}
			
			return webViewCountLessThanMax;
		}
		
		// Without a user gesture the user is asked first. The method returns at once, and the
		// dialog buttons complete resultMsg later.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(webPage.m_activity);

		alertDialog.setTitle(R.string.jelly);
		alertDialog.setMessage(R.string.newtabmenumessage);
		alertDialog.setPositiveButton(R.string.open, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Limit the number of action
				try 
				{
					// The count is read again when Open is pressed, not when the dialog was built.
					if(webPage.m_allWebViewsCount >= WebPage.WEBPAGE_MAX_NUM)
					{
						// Display the warning message
				  	AlertDialog.Builder alertDialog = new AlertDialog.Builder(webPage.m_activity);
								
						alertDialog.setTitle(R.string.jelly);
						alertDialog.setMessage(R.string.tabsfull);
						alertDialog.setPositiveButton(R.string.alertdialogok, null).show();						
					} 
					else
					{ 
						boolean openInBackground = webPage.getUserSetting().m_openInBackground;
						webPage.addWebPage("", openInBackground);
						m_viewChangeMenu.addWebPageButton(!openInBackground);
						
						m_footerMenu.renewFooterMenu((WebView)webPage.m_webViewList.get(webPage.m_currentIndex), (((Integer)webPage.m_progressList.get(webPage.m_currentIndex)).intValue()), webPage.m_allWebViewsCount);
						m_FSFooterMenu.renewFooterMenu((WebView)webPage.m_webViewList.get(webPage.m_currentIndex));
						((WebView.WebViewTransport)resultMsg.obj).setWebView((WebView)webPage.m_webViewList.get(webPage.m_allWebViewsCount));
						resultMsg.sendToTarget();
					}	
				} 
				catch (Exception exception) 
				{
				}
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try 
				{
					// resultMsg is sent with no webview set on its transport, so no new tab is
					// created.
					resultMsg.sendToTarget();
				}
				catch (Exception e)
				{
				}
			}
		});
		alertDialog.show();
		
		// Limit the number of action
		boolean webViewCountLessThanMax = true;
		// The return value is decided before the user answers the dialog. It is false only when
		// the tab limit is already reached.
		if(webPage.m_allWebViewsCount >= WebPage.WEBPAGE_MAX_NUM)
		{
			webViewCountLessThanMax = false;
		}		
		
		return webViewCountLessThanMax;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater)
	{
		// Every quota request gets the same 5 * 1024 * 1024 = 5242880 bytes, whatever sizes are
		// reported.
		quotaUpdater.updateQuota(5 * 1024 * 1024); // 5 MB
	}
	
	// Geolocation requests are shown to the user, without remembering the decision.
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback)
	{
		super.onGeolocationPermissionsShowPrompt(origin, callback);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(webPage.m_activity);
		alertDialog.setTitle(R.string.jelly);
		alertDialog.setMessage(origin + " wants to use your location.");
		alertDialog.setPositiveButton(R.string.alertdialogok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				callback.invoke(origin, true, false);
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				callback.invoke(origin, false, false);
			}
		});
		// Dismissing the dialog also counts as a denial, so the callback is answered on every
		// path.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				callback.invoke(origin, false, false);
			}
		});
		alertDialog.show();
	}
	
	// Hide the full screen custom view and restore the menus
	@Override
	public void onHideCustomView()
	{
	    // Does nothing unless a custom view is showing, so a repeated hide call has no effect.
	    if (this.m_customView != null)
	    {
	        try {
	            ((FrameLayout)webPage.m_activity.getWindow().getDecorView()).removeView(m_fullscreenContainer);
				this.m_fullscreenContainer = null;
				this.m_customView = null;
				this.m_customViewCallback.onCustomViewHidden();
		        
				// The full-screen window flag is cleared only when the activity is not in its own
				// full-screen mode, so that mode lasts beyond the video.
				if(!webPage.m_activity.nowFullScreen())
					webPage.m_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				m_FSFooterMenu.setVisibility(true);
				
				m_viewChangeMenu.bringToFront();
				m_footerMenu.bringToFront();
				m_headerMenu.bringToFront();
				
				// Clears the flag at once. A delayed setter still pending from onShowCustomView
				// then sees m_customView as null and leaves the flag alone.
				setSurfaceCreated(false);				
	        } 
	        catch (Exception e) 
	        {
	        }
	    }
	}


	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		// Script alerts, confirms and prompts are answered without showing anything: confirms
		// always report OK, and prompts return their default value unchanged.
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
	{
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			JsPromptResult result)
	{
		result.confirm(defaultValue);
		return true;
	}
	
	// This method will get current web view's progress and update
	// the progress bar with the progress value
	@Override
	public void onProgressChanged(final WebView view, final int progress)
	{
		// getIndex reads the webview's tag. Untagged views give -1 and are ignored.
		int index = -1;
		index = WebPage.getIndex(view);

		if ( index == -1 )
			return;

		ViewChangeMenu viewchangemenu = m_viewChangeMenu;		
		
		// Update progress
		webPage.m_progressList.set( index, progress);
		
		// Below 100 the tab button shows its progress bar and the loading title. At exactly 100
		// the title becomes the page title.
		if(progress < 100) 
		{
			viewchangemenu.showProgressBar(index, true);
			viewchangemenu.showButtonText(index, true);
			viewchangemenu.renewTitle(index, R.string.jelly_loading);
		} 
		else if(progress == 100) 
		{
			viewchangemenu.showProgressBar(index, false);
			viewchangemenu.showButtonText(index, true);
			viewchangemenu.renewTitle(index, view.getTitle());
		}

		// Check is the update needed for the current web view?
		if(index == webPage.m_currentIndex ) 
		{
			// Only the visible tab drives the header and footers; background tabs update just
			// their own tab buttons.
			m_headerMenu.renewHeaderMenu(progress, (String)webPage.m_urlList.get(webPage.m_currentIndex), view.getFavicon());
			m_footerMenu.renewFooterMenu(view, ((Integer)webPage.m_progressList.get(webPage.m_currentIndex)).intValue(), webPage.m_allWebViewsCount);
			m_FSFooterMenu.renewFooterMenu(view);	
		}
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap favicon)
	{
		// url falls back to an empty string when the view reports no URL, so the header renewals
		// below never receive null.
		String url = "";
		if(view != null)
		{
			url = view.getUrl();
			if(url == null)
				url = "";
		}
		
		int index = WebPage.getIndex(view);
		if ( index == -1 )
			return;
		// The favicon is stored for the tab and shown in that tab's own header. The main header
		// changes only for the current tab.
		webPage.m_faviconList.set(index, favicon);
		((WebPageHeader)webPage.m_webPageHeaderList.get(index)).renewFavicon(favicon, url);
		
		if(index == webPage.m_currentIndex)
			m_headerMenu.renewFavicon(favicon, url);		
		
		super.onReceivedIcon(view, favicon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title)
	{
		int index = WebPage.getIndex(view);
		if ( index == -1 )
			return;
		// The title and URL are recorded for saving before the history row is written.
		webPage.m_titleToSaveList.set(index, title);
		webPage.setUrlToSave(index, view.getUrl());
		
		//save history
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        Date d = new Date();
		
		String url = webPage.getUrlToSave(index);
		String date = sf.format(d);
		
		try
		{
    		// Each received title starts its own thread, which keeps database work off the UI
    		// thread.
    		new Thread(new WebPage$HistoryRunnable(webPage,title, url, date)).start();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) 
	{
		// The orientation request is ignored; the call is handled like the two-argument form.
		onShowCustomView(view, callback);
	}


	// This method is to show custom view for watching full screened video
	// when the video is detected
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
	   // if a view already exists then immediately terminate the new one
	   if (m_customView != null)
	   {
	       // A second view is refused at once through its own callback, and the first view stays
	       // in place.
	       callback.onCustomViewHidden();
	       return;
	   }

	   m_customView = view;
	   
	   try 
	   {
    	// Put the custom view into a FullscreenHolder on the decor view,
    	// so the webview itself stays untouched
	   	FrameLayout decor = ((FrameLayout)webPage.m_activity.getWindow().getDecorView());
	   	m_fullscreenContainer = new FullscreenHolder(webPage.m_activity);
	   	m_fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
	   	decor.addView(m_fullscreenContainer, COVER_SCREEN_PARAMS);
																      			
       // The callback is kept so onHideCustomView can tell WebView the view is gone.
       this.m_customViewCallback = callback;
       webPage.m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	   		
       // The full-screen footer is hidden and the tab switcher is updated for the current tab
       // while the custom view covers the screen.
       m_FSFooterMenu.setVisibility(false);
       
       m_viewChangeMenu.showViewChangeMenu(webPage.getCurrentIndex(), false, false);			        
       
	   	// Marks the surface as created after a short delay
	   	setSurfaceCreated(true);
	    } 
	    catch (Exception e) 
	    {
	    }
	}

    public void openFileChooser(ValueCallback uploadMsg)
    {
        openFileChooser(uploadMsg, "", "");
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType)
    {
        openFileChooser(uploadMsg, "", "");
    }


    public void openFileChooser( ValueCallback uploadMsg, String acceptType, String capture )
    {
        // Only one upload can be pending: a new call overwrites the stored callback.
        m_uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // The chosen file comes back to the activity's onActivityResult with request code
        // REQUEST_FILE_UPLOAD.
        webPage.m_activity.startActivityForResult(Intent.createChooser( i, "File Browser" ), Utility.REQUEST_FILE_UPLOAD);
    }

    // Sets m_surfaceCreated two seconds after a custom view is shown, if it is still shown then,
    // and clears it immediately otherwise.
    void setSurfaceCreated(boolean value)
    {
	 	// Every true call starts a thread of its own. The flag is written only by that thread
	 	// after the wait, never at once.
	 	if(value)
	 	{
	 		new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Both fields are volatile, so after the 2000 ms wait the thread sees the
						// latest m_customView written on the UI thread.
						Thread.sleep(2000);
						// Not when the custom view was hidden again during the wait.
						if (m_customView != null)
							m_surfaceCreated = true;
					}      		
					catch (InterruptedException e)
					{
			  			// An interrupted wait leaves the flag unchanged.
			  			e.printStackTrace();
			  		}
				}
			}).start();
	 	}
	 	else
	 	{
	 		m_surfaceCreated = false;
	 	}
    }
}
