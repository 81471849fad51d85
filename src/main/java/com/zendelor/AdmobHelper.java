/*
 * Static ad helpers: a process-wide counter that checkAdShowRatio raises and getAdShowRatio reads,
 * an AdView factory, and the URL test that decides whether a page may carry an ad.
 */
package com.zendelor;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

/**
 * Ad slot helpers. The ratio counts the browser's starts; the bookmark list shows an ad on the
 * first start and on every tenth after it.
 */
class AdmobHelper
{
	private static int m_adShowRatio = 0;

	public static void checkAdShowRatio()
	{
		m_adShowRatio++;
	}

	public static int getAdShowRatio()
	{
		return m_adShowRatio;
	}

	public static AdView getAdView(Activity activity)
	{
		return new AdView(activity);
	}

	/**
	 * Ads go on web pages only, never on the speed dial or a bundled page.
	 */
	public static boolean shouldShowAdview(ExsoulActivity activity, String url)
	{
		// A null URL, or any scheme other than http or https, gives false.
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
