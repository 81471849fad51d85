/*
 * Decides at click time from the current page's progress: any value below 100 counts as still
 * loading and stops the page, while a finished page is reloaded.
 */
package com.zendelor;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The page header's reload button: stops the current page while it loads, otherwise reloads it.
 */
class HeaderMenuClickListener implements View.OnClickListener
{
	ExsoulActivity m_activity;

	public HeaderMenuClickListener(ExsoulActivity activity, TextView urlText, ImageButton reload)
	{
		m_activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		WebPage webPage = m_activity.getWebPage();
		if (webPage.getCurrentProgress() < 100)
			webPage.stopLoading();
		else
			webPage.reload();
	}
}
