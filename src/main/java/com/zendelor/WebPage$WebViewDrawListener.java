/*
 * Runs on every new picture from a webview. It advances that tab's pictured counter, and for pages
 * at progress 100 it does two further things. When the speed dial status has reached DRAW_OK it
 * captures a speed dial thumbnail: a worker waits 1.5 s, the capture runs back on the listener's
 * thread through a Handler, and a second worker saves the file. On selected pictures it also
 * refreshes the tab-switcher thumbnail and the ad visibility.
 */
package com.zendelor;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Handler;
import android.webkit.WebView;

// This is an interface (PictureListener) implementer. Here, we implement the method
// onNewPicture() from PictureListener to take action by the event.
// We are trying to triggle the screen shot if we already received new picture from webview.
class WebPage$WebViewDrawListener 
	implements WebView.PictureListener
{
	public WebPage$WebViewDrawListener(WebPage webpage, ViewChangeMenu viewChangeMenu)
	{
		super();
		webPage = webpage;
		m_viewChangeMenu = viewChangeMenu;
	}	
	
	private ViewChangeMenu m_viewChangeMenu;
	final WebPage webPage;

	// Parameter picture is useless...
	@Override
	public void onNewPicture(final WebView view, Picture picture)
	{
		final int index = WebPage.getIndex(view);

		if((index != -1) && (index < webPage.m_progressList.size()))
		{
			final ViewChangeMenu viewChangeMenu = m_viewChangeMenu;
			int pictured = webPage.getPictured(index);
			
			// The first picture after a load moves the counter from 0 to 1, which lets the checks
			// below treat the page as pictured.
			if(pictured == WebPage.STATUS_LOADING)
			{
				webPage.setPictured(index, WebPage.STATUS_PICTURED);
			}
			
			// Only act on finished pages that are still within the picture limit
			if(((Integer)webPage.m_progressList.get(index)).intValue() == 100 &&
			   webPage.getPictured(index) > WebPage.STATUS_LOADING && 
			   webPage.getPictured(index) <= WebPage.STATUS_PICTURED_AND_VIEWED_LIMIT)
			{
				// A finished speed dial load becomes DRAW_OK here; see
				// updateSpeedDialUrlAndStatus.
				webPage.updateSpeedDialUrlAndStatus(index, "", WebPage.STATUS_SPEED_DIAL_ON_NEW_PIC);
				
				if(webPage.isSpeedDialDrawOK(index))
				{
			     	final String urlWithTag = webPage.getUrlWithTagToDrawDial(webPage.getSpeedDialUrl(index));
			     	
					if(urlWithTag.length() > 0)
					{
						// The Handler binds to the looper of the calling thread, so the capture
						// posted below runs there after the worker's sleep.
						final Handler handler = new Handler();									
						new Thread(new Runnable()
						{      		
						  public void run()
						  {
							try
							{
		     	 				// DRAWING marks a capture as pending. If a page start or a stop
		     	 				// changes the status during the wait, isSpeedDialDrawing fails and
		     	 				// nothing is captured.
		     	 				webPage.updateSpeedDialUrlAndStatus(index, "", WebPage.STATUS_SPEED_DIAL_DRAWING);									
					    	
				     	 		try
				     	 		{
				     	 			Thread.sleep(1500);
				     	 		}      		
				     	 		catch (Exception e)
				     	 		{
				     	 			e.printStackTrace();
				     	 		}
	     	 					if(webPage.isSpeedDialDrawing(index))
	     	 					{
	     	 						handler.post(new Runnable()
	     	 						{
	     	 							public void run()
	     	 							{
	     	 								// First check if the size of the array
	     	 								// which contains the webview is valid
	     	 								if(index < webPage.m_webViewList.size())
	     	 							   {
	     	 								   final Picture pic = ((TitleBarWebView)webPage.m_webViewList.get(index)).capturePicture();

	     	 								   // Save the screenshot on a separate thread
	     	 								   new Thread(new Runnable()
	     	 										{      		
	     							      	 public void run()
	     							      	 {
	     							      		 // The picture is saved at 70 by 70, named by the id
	     							      		 // taken from the tagged URL. An empty path means
	     							      		 // nothing was saved, and the URL stays queued for a
	     							      		 // later attempt.
	     							      		 String imagePath = Utility.saveBmpFromUrl(pic, webPage.m_activity, 70, 70, SpeedDial.getIdFromUrlWithTag(urlWithTag));
	     							         	  
	     							      		 if (imagePath.length() > 0)
	     							      		 {
	     							      			 if (SpeedDial.updateImagePath(webPage.m_activity, urlWithTag, imagePath))
	     							      			 {
	     							      				 webPage.removeUrlListToDrawDial(urlWithTag);
	     							      			 }
	     							      		 }
	     							      	 }
	     	 								  }).start();
	     	 							  }
	     	 							}
	     	 							
	     	 						});

	     	 					}
	     	 					
	     	 					// The status returns to NA right after posting, before the posted
	     	 					// capture has run.
	     	 					webPage.updateSpeedDialUrlAndStatus(index, "", WebPage.STATUS_SPEED_DIAL_NA);
							}
							catch (Exception e)
							{
							}
					      }
						}).start();
					}
				}
				
				// Need to limit action
			  pictured = webPage.getPictured(index);
			  // The tab button gets a screenshot on pictured values 1 and 2 and then every third:
			  // 3, 6, 9 and so on up to 48, since the limit of 50 stops this block.
			  boolean canViewOnWebTab = pictured <= 2 || pictured %3 == 0 ? true : false;
				
			  if(canViewOnWebTab)
				{
					// For showing Admob, we need to be sure that it happens only once
					if(pictured == WebPage.STATUS_PICTURED)
					{
						// The ad decision is made once per load, on the first picture, and stored
						// for the tab before the visibility is updated.
						boolean shownad = AdmobHelper.shouldShowAdview(webPage.m_activity, view.getUrl()); 							
						if(webPage.mShouldShowAdList.size() > index)
							webPage.mShouldShowAdList.set(index, shownad);
						
						webPage.updateAdViewVisibility(index);
					}						

					Bitmap bitmap = Utility.createScreenshot(view, webPage.m_activity, ViewChangeMenu.THUMB_WIDTH, ViewChangeMenu.THUMB_HEIGHT);
		    	  viewChangeMenu.updateTabBtnImage(index, bitmap);
				}
				
				// Count this picture
				int nextPicturedValue = webPage.getPictured(index);
				// The counter rises on every qualifying picture. Once it passes 50 the whole block
				// stops for this page until onPageStarted resets it to 0.
				webPage.setPictured(index, (nextPicturedValue = nextPicturedValue + 1));//increase index of current picture.
			}
		}
	}
}
