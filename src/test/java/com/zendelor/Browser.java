package com.zendelor;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the browser as Android does and plays the WebView's part, which Robolectric
 * leaves out (it records loads and calls no client).
 */
final class Browser {
    private Browser() {
    }

    static ExsoulActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static ExsoulActivity start(Intent intent) {
        ActivityController<ExsoulActivity> controller = Robolectric.buildActivity(ExsoulActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        ExsoulActivity activity = controller.get();
        for (int i = 1; i <= activity.getWebPage().getTabCount(); i++)
            loaded(activity, tab(activity, i));
        return activity;
    }

    static WebView tab(ExsoulActivity activity, int index) {
        return (WebView) activity.getWebPage().m_webViewList.get(index);
    }

    /** The address the WebView was last asked to show. */
    static String requested(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        String url = shadow.getLastLoadedUrl();
        ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
        return url != null ? url : data != null ? data.baseUrl : null;
    }

    /** The WebView's calls for a page that loads to the end: started, progress 100, finished. */
    static void loaded(ExsoulActivity activity, WebView view) {
        String url = requested(view);
        ShadowWebView shadow = shadowOf(view);
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        shadow.getWebViewClient().onPageFinished(view, url);
        ShadowLooper.idleMainLooper();
    }
}
