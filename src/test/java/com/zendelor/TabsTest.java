/*
 * Tests tab handling through the UI and through WebPage directly. The helpers find the tab strip
 * (the first child of the window's HorizontalScrollView), press its last child to add a tab, and
 * read the pager's number. The tests add, switch and close tabs, close one with Back, and open new
 * windows through the page's WebChromeClient. The last test removes a tab from the middle and
 * checks that WebPage's per-tab lists shift. Tabs are numbered from 1, both in WebPage and in
 * Browser.tab.
 */
package com.zendelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Tabs: the tab strip, new windows from pages, and WebPage's per-tab lists. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /** The tab strip's row: one cell per tab, then the "+" button. */
    private static LinearLayout strip(ExsoulActivity activity) {
        // Takes the first HorizontalScrollView in the window, so the strip must be the first one
        // found; a scroll view has a single child, which is the row.
        HorizontalScrollView scroll = Browser.find(activity.getWindow().getDecorView(), HorizontalScrollView.class);
        return (LinearLayout) scroll.getChildAt(0);
    }

    private static void addTab(ExsoulActivity activity) {
        LinearLayout strip = strip(activity);
        // The last child is the "+" button, so this adds a tab whatever the current count.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        Browser.loaded(activity, Browser.current(activity));
    }

    private static RelativeLayout cell(ExsoulActivity activity, int tab) {
        // Tab numbers start at 1, but child indexes start at 0.
        return (RelativeLayout) strip(activity).getChildAt(tab - 1);
    }

    private static String pagerText(ExsoulActivity activity) {
        // Reads the first TextView under the pager button's parent, which shows the current tab's
        // number.
        View pager = (View) activity.m_footerMenu.m_pagerButton.getParent();
        return Browser.find(pager, android.widget.TextView.class).getText().toString();
    }

    @Test
    public void theStripAddsSwitchesAndClosesTabs() {
        ExsoulActivity activity = Browser.start();
        // The pager button makes the strip's container, two levels above the row, visible.
        activity.m_footerMenu.m_pagerButton.performClick();
        assertEquals(View.VISIBLE, ((View) strip(activity).getParent().getParent()).getVisibility());

        addTab(activity);
        assertEquals(2, activity.getWebPage().getTabCount());
        assertEquals(2, activity.getWebPage().getCurrentIndex());
        assertEquals("jelly://home", activity.getWebPage().getCurrentUrl());
        assertEquals("2", pagerText(activity));

        // the thumbnail of tab 1
        Browser.all(cell(activity, 1), RelativeLayout.class).get(1).performClick();
        // Tapping tab 1's thumbnail switches to it and leaves tab 2 open.
        assertEquals(1, activity.getWebPage().getCurrentIndex());

        // the close button of tab 2
        Browser.find(cell(activity, 2), ImageButton.class).performClick();
        // The close is queued on the main looper; idling it for up to a second lets the removal
        // run before the count is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, activity.getWebPage().getTabCount());
        assertEquals("1", pagerText(activity));
    }

    @Test
    public void backClosesTheCurrentTabWhileThereAreSeveral() {
        ExsoulActivity activity = Browser.start();
        addTab(activity);
        WebView first = Browser.tab(activity, 1);

        // Back with two tabs open closes the current (second) tab instead of leaving the activity,
        // and tab 1's own WebView becomes current again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, activity.getWebPage().getTabCount());
        assertSame(first, Browser.current(activity));
    }

    private static WebView.WebViewTransport createWindow(ExsoulActivity activity, boolean userGesture) {
        WebView view = Browser.current(activity);
        // WebViewTransport is an inner class, so it needs an enclosing WebView; the message's
        // handler runs on the main looper, and the new WebView comes back through this transport.
        WebView.WebViewTransport transport = view.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // isDialog is false; userGesture says whether the page's request came from a tap.
        shadowOf(view).getWebChromeClient().onCreateWindow(view, false, userGesture, message);
        return transport;
    }

    @Test
    public void aLinkForANewWindowOpensInANewTabOrAfterAskingInTheBackground() {
        ExsoulActivity activity = Browser.start();
        // With a user gesture, the new window opens at once in a new current tab, and that tab's
        // WebView is the one returned through the transport.
        WebView.WebViewTransport transport = createWindow(activity, true);
        assertEquals(2, activity.getWebPage().getTabCount());
        assertEquals(2, activity.getWebPage().getCurrentIndex());
        assertSame(Browser.tab(activity, 2), transport.getWebView());

        activity.getWebPage().getUserSetting().m_openInBackground = true;
        // With no gesture and open-in-background on, the browser asks first; confirming adds tab 3
        // while tab 2 stays current.
        transport = createWindow(activity, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed choice, queued on the main looper, run.
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.getWebPage().getTabCount());
        assertEquals(2, activity.getWebPage().getCurrentIndex());
        assertSame(Browser.tab(activity, 3), transport.getWebView());
    }

    @Test
    public void removingATabRenumbersTheTabsAfterIt() {
        // Three saved tab addresses make the browser start with three tabs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("url_tab_1", "http://one.example/").putString("url_tab_2", "http://two.example/")
                .putString("url_tab_3", "http://three.example/").commit();
        ExsoulActivity activity = Browser.start();
        WebPage page = activity.getWebPage();
        WebView third = Browser.tab(activity, 3);
        page.setCurrentIndex(3);

        // as the tab strip's close button does
        page.setTabCount(2);
        // The count drops to 2 and tab 2 becomes current before removeWebPage(2) runs, the same
        // order the strip's close button uses.
        page.setCurrentIndex(2);
        page.removeWebPage(2);

        // Removing tab 2 moves tab 3's WebView into slot 2 and retags each WebView with its new
        // number as a string.
        assertSame(third, Browser.tab(activity, 2));
        assertEquals("1", Browser.tab(activity, 1).getTag());
        assertEquals("2", third.getTag());
        // The per-tab lists are indexed by tab number with index 0 unused, so two tabs give size
        // 3; each list lost one entry.
        assertEquals(3, page.m_urlList.size());
        assertEquals(3, page.m_progressList.size());
        assertEquals(3, page.m_webPageHeaderList.size());
        // The address saved for tab 2 is now the third site's, and because tab 2 is current it is
        // also the current URL.
        assertEquals("http://three.example/", page.getUrlToSave(2));
        assertEquals("http://three.example/", page.getCurrentUrl());
    }
}
