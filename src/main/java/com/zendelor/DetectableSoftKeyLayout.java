/*
 * A RelativeLayout that guesses, on every measure pass, whether the soft keyboard is up and
 * reports the answer to one optional listener before measuring normally.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

class DetectableSoftKeyLayout extends RelativeLayout {

	public interface OnSoftKeyShownListener
	{
		public abstract void onSoftKeyShown(boolean down); 
	}
	private OnSoftKeyShownListener listener;
	
	public DetectableSoftKeyLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int ws, int hm) {
		int height = View.MeasureSpec.getSize(hm);
		
		// 画面サイズから推測
		Activity activity = (Activity)getContext();
	    Rect rect = new Rect();
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    int statusBarHeight = rect.top;
	    int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
	    // Example: a screen height of 800, a visible-frame top of 25 and a measured height of 400
	    // give 375, which is above the 100 threshold, so the listener receives true. The context
	    // must be an Activity for the cast above to work.
	    int softKeyHeight = screenHeight - statusBarHeight - height;
	    
		if(listener != null)
			listener.onSoftKeyShown(softKeyHeight > 100);
		
		super.onMeasure(ws, hm);
	}
	
	public void setListener(OnSoftKeyShownListener aListener)
	{
		listener = aListener;
	}
}
