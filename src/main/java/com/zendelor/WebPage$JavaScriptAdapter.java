package com.zendelor;

class WebPage$JavaScriptAdapter
{
	WebPage$JavaScriptAdapter(WebPage webpage)
	{
		super();
		webPage = webpage;
	}
	
	final WebPage webPage;
	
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
