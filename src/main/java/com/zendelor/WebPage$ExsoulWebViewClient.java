/*
 * Reacts to navigation in every webview. It intercepts special URL schemes and keeps WebPage's
 * per-tab URL, progress, favicon and speed dial state in step as pages start and finish. It also
 * refreshes the tab switcher, and for the current tab the header and footer menus.
 * shouldOverrideUrlLoading, onPageStarted and onPageFinished each move the speed dial status on
 * through updateSpeedDialUrlAndStatus, and WebViewDrawListener later reads that status to take
 * thumbnails. HTTP auth requests reuse stored credentials or ask for them, and SSL errors stop the
 * load.
 */
package com.zendelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import java.util.List;

// This WebViewClient derived from WebChromViewClient. This handles analysing WebView's activity
//and taking certain corresponding action to the activity. This is good place for receiving 
//events, such as finishing webview etc..
class WebPage$ExsoulWebViewClient extends WebViewClient
{
	public WebPage$ExsoulWebViewClient(WebPage webpage, HeaderMenu headermenu, FooterMenu footermenu, FullScreenFooterMenu fsfootermenu, ViewChangeMenu viewChangeMenu)
	{
		super();
		webPage = webpage;
		m_headerMenu = headermenu;
		m_footerMenu = footermenu;
		m_FSFooterMenu = fsfootermenu;
		m_viewChangeMenu = viewChangeMenu;
	}

	final WebPage webPage;	
    FooterMenu m_footerMenu;
	HeaderMenu m_headerMenu;
    FullScreenFooterMenu m_FSFooterMenu;
    ViewChangeMenu m_viewChangeMenu;
	
    // Resources with a vnd scheme are handed to an external app when one can open them
    @Override
    public void onLoadResource(WebView view, String url)
	{
    	// indexOf == 0 means the URL begins with vnd. When an installed app accepts it, the URL
    	// opens there and the webview goes back one history entry.
    	if(url.indexOf("vnd") == 0)
    	{
		   try
		   {
			   Uri uri = Uri.parse(url);
			   List list = webPage.m_activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 
					   PackageManager.MATCH_DEFAULT_ONLY);

			   if(list.size()>0)
			   {
				   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				   webPage.m_activity.startActivity(intent);
				   view.goBack();
			   }			
		   }			
		   catch(Exception e) 
		   {
		   }
    	}
	}		
	
    @Override
    public void onPageFinished(WebView view, String url)
    {
        ViewChangeMenu viewchangemenu = m_viewChangeMenu;
	    	
        int index = -1;
        index = WebPage.getIndex(view);
        // Untagged views get only the default handling.
        if ( index == -1 )
        {
        	super.onPageFinished(view, url);
        	return;
        }
         
        webPage.setUrl(index, webPage.getUrlFromWebView(view)); // Need to get correct page url (some url could have redirected to another url
        // A speed dial load moves from STARTED to FINISHED; any other state is reset to NA.
        webPage.updateSpeedDialUrlAndStatus(index, "", WebPage.STATUS_SPEED_DIAL_FINISHED);
        // Progress is forced to 100 because the draw listener acts only on pages whose progress is
        // exactly 100.
        webPage.m_progressList.set(index, 100);
        webPage.m_faviconList.set(index, view.getFavicon());
        
        String webPageUrl = (String)webPage.m_urlList.get(index);
        ((WebPageHeader)webPage.m_webPageHeaderList.get(index)).renewHeaderMenu(webPageUrl, view.getFavicon());
        viewchangemenu.renewTitle(index, view.getTitle());
        viewchangemenu.showProgressBar(index, false);
        
        // On the home page the speed dial entries are injected by script after the base HTML has
        // loaded. KitKat and later use evaluateJavascript; older versions pass the script to
        // loadUrl.
        if(webPageUrl.equals("jelly://home"))
        {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        		view.evaluateJavascript(SpeedDial.getInsertDialsJavaScript(webPage.m_activity), null);
	    	else
	    		view.loadUrl(SpeedDial.getInsertDialsJavaScript(webPage.m_activity));		    	

    	  	FlurryAgent.logEvent("Jelly Home Loaded", false);
        }
        
		// From KitKat on, the header bar is a separate view (see createWebView), so its visibility
		// is refreshed after each load.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		((JBTitleBarWebView)view).ktUpdateHeaderVisibility();
	    
        if(index == webPage.m_currentIndex ) // Check is the update is about current web view?
        {
        	m_headerMenu.renewHeaderMenu(100 , webPageUrl, view.getFavicon());
        	m_footerMenu.renewFooterMenu(view, ((Integer)webPage.m_progressList.get(webPage.m_currentIndex)).intValue(), webPage.m_allWebViewsCount);
        	m_FSFooterMenu.renewFooterMenu(view);
        }
        
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        ViewChangeMenu viewchangemenu = m_viewChangeMenu;
        
	    	WebSettings webViewSettings = view.getSettings();
		    // JavaScript is always enabled for the home page and its asset, since the speed dials
		    // are inserted by script; other pages follow the user setting. This runs before the
		    // index check, so it also applies to untagged views.
		    if(url != null && (url.equals("jelly://home") || url.equals("file:///android_asset/home.html")))
		    	webViewSettings.setJavaScriptEnabled(true);
			else
				webViewSettings.setJavaScriptEnabled(webPage.m_webSetting.m_javascriptEnable);

		    int index = -1;
		    index = WebPage.getIndex(view);
		    if ( index == -1 )
		    {
		    	super.onPageStarted(view, url, favicon);
		    	return;
		    }
		    
		    // A new load resets the tab: progress 0, no favicon, and a pictured count of 0 so the
		    // draw listener treats the new page as unpictured again.
		    webPage.setUrl(index, url);
	        // A pending speed dial status survives only if this start follows a speed dial click
	        // or an earlier start; otherwise it is cleared.
	        webPage.updateSpeedDialUrlAndStatus(index, "", WebPage.STATUS_SPEED_DIAL_STARTED);
		    webPage.m_progressList.set(index, 0);
		    webPage.m_faviconList.set(index, null);
		    webPage.setPictured(index, 0);
		    
		    ((WebPageHeader)webPage.m_webPageHeaderList.get(index)).renewHeaderMenu((String)webPage.m_urlList.get(index), null);
            viewchangemenu.showButtonText(index, true);
		    viewchangemenu.renewTitle(index, R.string.jelly_loading);
		    viewchangemenu.showProgressBar(index, true);
		    
	        if(index == webPage.m_currentIndex) 
	        {
	        	m_headerMenu.renewHeaderMenu(0, (String)webPage.m_urlList.get(index), favicon);
	        	m_footerMenu.renewFooterMenu(view, ((Integer)webPage.m_progressList.get(webPage.m_currentIndex)).intValue(), webPage.m_allWebViewsCount);
	        	m_FSFooterMenu.renewFooterMenu(view);

	        	viewchangemenu.bringToFront();
	        	m_footerMenu.bringToFront();
	        	m_headerMenu.bringToFront();
	        }
        
        super.onPageStarted(view, url, favicon);
    }

	@Override
	public void onReceivedError(WebView view, int errorCode, 
			String description, String failingUrl)
	{
	}

	@Override
	public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm)
	{
		// Credentials saved for this host and realm are reused without asking. A result that is
		// null or not exactly two entries counts as none saved.
		String[] up = view.getHttpAuthUsernamePassword(host, realm);
		if (up != null && up.length == 2)
		{
			handler.proceed(up[0], up[1]);
		}
		else
		{
			AlertDialog.Builder dlg = new AlertDialog.Builder(webPage.m_activity);
			dlg.setTitle(host);
			View dialogview = LayoutInflater.from(webPage.m_activity).inflate(R.layout.authenticationdialog, (ViewGroup)webPage.m_activity.findViewById(R.id.dialog));
			dlg.setView(dialogview);
			
			final EditText etName = (EditText)dialogview.findViewById(R.id.authname);
			final EditText etPassword = (EditText)dialogview.findViewById(R.id.authpassword);
			
			if (dialogview != null)
			{
				dlg.setPositiveButton(webPage.m_activity.getText(R.string.authenticationdialogok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The request is retried with what was typed, even if the fields are
						// empty.
						handler.proceed(etName.getText().toString(), etPassword.getText().toString());
					}
				});
			}

			dlg.setNegativeButton(webPage.m_activity.getText(R.string.cancel), new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	// Cancel tells the handler to give up the request.
			    	handler.cancel();
			    }
			});
			
			dlg.show();
		}
	}    

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		handler.cancel(); // Pages with certificate errors are not loaded
	}

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
    	// Returning true means WebView does not load the URL itself. The method returns false only
    	// for about: URLs and for URLs that match no handled scheme.
    	boolean isUrlLoadingOverriden = true;
    	
    	// Open market links in the store app when it is available
    	if (url.startsWith("market://"))
    	{
	    	try 
	    	{
	    		// If no store app is available, or the launch throws, a market URL matches no
	    		// later branch and returns false, so WebView handles it.
	    		if (Utility.isMarketAvailable(webPage.m_activity, true))
	    		{
	    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    			webPage.m_activity.startActivity(intent);
	    			return isUrlLoadingOverriden;
	    		}
	        } 
	        catch (Exception e) 
	        {
	        }
    	}	
    	
    	if (url.startsWith("about:"))
    	{
    		isUrlLoadingOverriden = false;
    	}
    	else if (url.startsWith("mailto:") || url.startsWith("tel:"))
		{
			// mailto and tel return true whether or not an app took them.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Without an app for the scheme the link does nothing.
			try
			{
				webPage.m_activity.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
			}
		}
		else
		{
	        // Speed Dial
			if(url.startsWith("jelly://") && !url.equals("jelly://home"))
			{
				// The tag is stripped first, so a tagged link to home reaches loadExsoulHome in
				// the check below.
				url = SpeedDial.getUrlWithoutExsoulTag(url);
				
		    int index = -1;
		    index = WebPage.getIndex(view);
		    // The stripped URL becomes the tab's speed dial target with status
		    // SHOULD_OVER_RIDE_URL, which onPageStarted then keeps.
		    if ( index != -1 )
		    	webPage.updateSpeedDialUrlAndStatus(index, url, WebPage.STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL);
				
				if(!url.equals("jelly://home")) // Check if the speed dial is home itself?
					view.loadUrl(url); /*Exsoul speed dial function*/					
		    	else
		    	    webPage.loadExsoulHome(view); /*Exsoul speed dial function*/
			}
			else if(url.equals("jelly://home"))
			{
		    	webPage.loadExsoulHome(view); /*Exsoul speed dial function*/
			}
	    	else 
	    		isUrlLoadingOverriden = false;
		}
		return isUrlLoadingOverriden;		
	}
}
