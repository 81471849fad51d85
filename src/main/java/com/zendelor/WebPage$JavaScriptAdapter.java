/*
 * Exposes two actions to page scripts through the bridge that createWebView installs under the
 * name android. Bridge calls arrive off the UI thread, so both methods post their work to
 * m_handlerForJS instead of touching views directly.
 */
package com.zendelor;

import android.webkit.JavascriptInterface;

class WebPage$JavaScriptAdapter
{
	WebPage$JavaScriptAdapter(WebPage webpage)
	{
		super();
		webPage = webpage;
	}
	
	final WebPage webPage;
	
	@JavascriptInterface
	public void addExsoulSpeedDial() 
	{
	   webPage.m_handlerForJS.post(new Runnable() 
	   {
			public void run() 
			{
				 SpeedDialDialog dlg = new SpeedDialDialog(webPage.m_activity, 1, "");				 
				 dlg.show();
			}
		});
	 }		

	@JavascriptInterface
	public void loadUrlOnCurrentWebView(final String url) 
	{
		webPage.m_handlerForJS.post(new Runnable() 
		{
			public void run() 
			{
				  webPage.loadUrl(SpeedDial.getUrlWithoutExsoulTag(url));
			}
		});
	}	
}
