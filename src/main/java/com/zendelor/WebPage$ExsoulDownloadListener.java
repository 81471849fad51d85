/*
 * Handles download requests from every webview. A response whose type is exactly video/mp4 opens a
 * dialog with three choices: play it in an outside viewer, download it, or cancel. Every other
 * type is passed straight to ExsoulDownloadHelper. Whenever a download starts, the header's URL
 * field is first reset to the current page's URL.
 */
package com.zendelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.DownloadListener;

import java.util.List;

/**
 * WebPage.initClient creates one instance and every webview shares it, so it keeps no state for a
 * single download.
 */
class WebPage$ExsoulDownloadListener 
    implements DownloadListener
{
	public WebPage$ExsoulDownloadListener(WebPage webpage, HeaderMenu headermenu)
	{
		super();
		this.webPage = webpage;
        m_headermenu = headermenu;
	}	
	
	HeaderMenu m_headermenu;
	final WebPage webPage;
	
	@Override
	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype,
			long contentLength)
	{
			final String mimeType = mimetype;

	    // The match is exact and case-sensitive. A type such as video/MP4, or one with parameters
	    // appended, takes the plain download branch below.
	    if(mimeType.equals("video/mp4"))
	    {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(webPage.m_activity);
                alertDialog.setTitle(R.string.warning);
                alertDialog.setMessage(R.string.downloadmessage);
                alertDialog.setPositiveButton(R.string.play, new DialogInterface.OnClickListener()
                   {
                      public void onClick(DialogInterface dialog, int which)
                      {
        		      try
        		      {
                         Uri uri = Uri.parse(url);
                         // The URI alone, with no type, is checked against the installed apps.
                         // Play launches a viewer only if some activity accepts ACTION_VIEW for
                         // it; otherwise the button does nothing, and any exception is swallowed.
                         List list = webPage.m_activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 
        					         PackageManager.MATCH_DEFAULT_ONLY);
        			             
                         if(list.size()>0)
                         {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // The intent that is started carries the type video/mp4 together with
                            // the URI, so apps that handle that type are offered.
                            intent.setDataAndType(uri, "video/mp4");
                            webPage.m_activity.startActivity(intent); 
        			         }
        		      }			
        		      catch(Exception e) 
        		      {
        		      }
        		
                      }
                   });
                   alertDialog.setNeutralButton(R.string.download, new DialogInterface.OnClickListener()
                   {
                      public void onClick(DialogInterface dialog, int which)
                      {
                         // This matches the non-mp4 branch: reset the header to the page URL, then
                         // hand url, type, disposition and user agent to the helper.
                         m_headermenu.getUrlTextView().setText(webPage.getCurrentUrl());
                         new ExsoulDownloadHelper(webPage.m_activity).start(url, mimeType, contentDisposition, false, userAgent);
                      }
                   });
                   // Cancel only dismisses the dialog, so no download starts.
                   alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                   {
                      public void onClick(DialogInterface dialog, int which)
                      {
                      }
                   });
                   AlertDialog alert = alertDialog.create();
                   alert.show();
            }
            else 
            {
               // Types other than mp4 download at once, without asking.
               m_headermenu.getUrlTextView().setText(webPage.getCurrentUrl());
               new ExsoulDownloadHelper(webPage.m_activity).start(url, mimeType, contentDisposition, false, userAgent);
            }

	}	
}
