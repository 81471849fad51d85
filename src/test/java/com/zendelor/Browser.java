/*
 * Test helper that starts ExsoulActivity and replays the WebView client callbacks that real loads
 * would make. Most tests call start, then enter or openSearchHeader, then requested to read what a
 * tab was asked to load. loaded or shown must follow any loadUrl whose page the activity should
 * treat as current. The view-tree and context-menu helpers let tests reach controls that have no
 * ids.
 */
package com.zendelor;

import android.content.Intent;

import com.android.internal.view.menu.ContextMenuBuilder;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
        // setup runs create, start and resume as Android would; idling the main looper then runs
        // work the activity posted during them.
        ActivityController<ExsoulActivity> controller = Robolectric.buildActivity(ExsoulActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        ExsoulActivity activity = controller.get();
        // Tabs are numbered from 1, and every tab the activity opened is reported as fully loaded
        // before a test touches it.
        for (int i = 1; i <= activity.getWebPage().getTabCount(); i++)
            loaded(activity, tab(activity, i));
        return activity;
    }

    static WebView current(ExsoulActivity activity) {
        return activity.getWebPage().getCurrentWebView();
    }

    static WebView tab(ExsoulActivity activity, int index) {
        // The index is used directly as the list position, so callers pass 1 for the first tab.
        return (WebView) activity.getWebPage().m_webViewList.get(index);
    }

    /** Taps the current tab's address text, which opens the search header. */
    static SearchHeader openSearchHeader(ExsoulActivity activity) {
        WebPageHeader header = (WebPageHeader) activity.getWebPage().m_webPageHeaderList.get(activity.getWebPage().getCurrentIndex());
        TextView urlText = find(header.getWebPageHeaderLayout(), TextView.class);
        // A down and then an up on the first TextView in the header, at 0,0, counts as a tap; the
        // search header then appears as the latest dialog.
        urlText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        urlText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return (SearchHeader) ShadowDialog.getLatestDialog();
    }

    /** Types text into the search header and presses Enter; returns what the current tab was asked to load. */
    static String enter(ExsoulActivity activity, String text) {
        SearchHeader header = openSearchHeader(activity);
        header.m_urlEditText.setText(text);
        // Only a key-down for Enter is sent; the idle then runs anything the search posted before
        // the tab is read.
        header.m_urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        return requested(current(activity));
    }

    /** The address the WebView was last asked to show. */
    static String requested(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        String url = shadow.getLastLoadedUrl();
        ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
        // An address from loadUrl wins; otherwise the base URL of the last loadDataWithBaseURL is
        // returned, or null if neither was called.
        return url != null ? url : data != null ? data.baseUrl : null;
    }

    /** The WebView's calls for a newly requested page that loads to the end. */
    static void loaded(ExsoulActivity activity, WebView view) {
        String url = requested(view);
        // Pushing the URL into the shadow's history makes view.getUrl return it in the callbacks
        // that follow.
        shadowOf(view).pushEntryToHistory(url);
        shown(activity, view);
    }

    /** The WebView's calls for the page its history is on: started, progress 100, finished. */
    static void shown(ExsoulActivity activity, WebView view) {
        ShadowWebView shadow = shadowOf(view);
        // Order matters: started, then progress 100, then finished, as in a real load. Each call
        // passes view.getUrl, so the history entry must already be in place.
        shadow.getWebViewClient().onPageStarted(view, view.getUrl(), null);
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        shadow.getWebViewClient().onPageFinished(view, view.getUrl());
        ShadowLooper.idleMainLooper();
    }

    /** The first view of a type in a view tree. */
    static <T extends View> T find(View view, Class<T> type) {
        return all(view, type).get(0);
    }

    /** The views of a type in a view tree, in drawing order. */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A preorder walk: a view is checked before its children, which are searched by child
        // index. find throws IndexOutOfBoundsException when nothing matches.
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    /** A long press on a page element of the given kind; returns the context menu the page builds. */
    static ContextMenuBuilder longPress(WebView view, int type, String extra) {
        // The faked hit test stands for the element under the finger; createContextMenu then fills
        // the menu for it.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    /** Picks the context menu item with this title, as a tap on it does. */
    static void pick(ContextMenuBuilder menu, String title) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                // Idling after the action runs any work it posted. A title not found fails the
                // test and names that title.
                menu.performItemAction(menu.getItem(i), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /** The context menu an activity builds for a row of its list, with one item picked. */
    static void pick(android.app.Activity activity, android.widget.ListView list, int position, int title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The menu info has no target view and uses the position as both the position and the id.
        activity.onCreateContextMenu(menu, list, new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position));
        pick(menu, activity.getString(title));
    }

    /** The resource an ImageView shows. */
    static int image(ImageView view) {
        // Reads the resource id the drawable was created from, so tests can compare images by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
