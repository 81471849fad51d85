/*
 * Confirm-dialog preference that, on a positive answer, sets one of WebPage's static clear flags
 * chosen by its own key.
 */
package com.zendelor;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Settings entry that clears one kind of browsing data. After the user confirms, it marks the
 * kind named by its key; the browser clears it when the settings screen returns.
 */
public class ClearDataPreference extends DialogPreference
{
	public ClearDataPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		// Cancelling or dismissing the dialog changes nothing.
		if (!positiveResult)
			return;
		String key = getKey();
		// A key matching none of the five names is ignored; the key must not be null, because
		// equals is called on it.
		if (key.equals("clear_cache"))
			WebPage.setCacheClear(true);
		else if (key.equals("clear_history"))
			WebPage.setHistoryClear(true);
		else if (key.equals("clear_cookies"))
			WebPage.setCookieClear(true);
		else if (key.equals("clear_form_data"))
			WebPage.setFormDataClear(true);
		else if (key.equals("clear_passwords"))
			WebPage.setPasswordsClear(true);
	}
}
