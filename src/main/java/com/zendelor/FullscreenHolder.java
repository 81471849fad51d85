/*
 * FrameLayout subclass that only sets a black background in its constructor and claims every touch
 * event in its handler.
 */
package com.zendelor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Black full-window frame that holds a full-screen video view and takes every touch, so nothing
 * reaches the page below.
 */
class FullscreenHolder extends FrameLayout
{
	public FullscreenHolder(ExsoulActivity activity)
	{
		super(activity);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
}
