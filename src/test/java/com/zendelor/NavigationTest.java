/*
 * Checks the browser's navigation controls under Robolectric: the footer buttons and keys, the
 * history balloon, reload and stop, home, and the volume keys. browseTwoPages loads two pages
 * after the home page and reports each load as finished, so the shadow WebView's history holds
 * three entries to move through. The footer and header buttons are checked through their images,
 * enabled states and the shadow's load and reload records. key() sends a full down-up pair and
 * returns whether the down event was consumed.
 */
package com.zendelor;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back/forward, reload/stop, home, volume keys, and the footer's button states. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /** Follows two links from the home page: history home, a, b. */
    private static ExsoulActivity browseTwoPages() {
        ExsoulActivity activity = Browser.start();
        WebView view = Browser.current(activity);
        view.loadUrl("http://a.example/");
        // Reporting each load as finished records it as a history step, so back and forward have
        // somewhere to go.
        Browser.loaded(activity, view);
        view.loadUrl("http://b.example/");
        Browser.loaded(activity, view);
        return activity;
    }

    private static boolean key(ExsoulActivity activity, int keyCode) {
        // Only the down event's result is returned; the up event is sent so the key press is
        // complete.
        boolean consumed = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return consumed;
    }

    @Test
    public void footerButtonsAndTheBackKeyMoveThroughTheHistory() {
        ExsoulActivity activity = browseTwoPages();
        WebView view = Browser.current(activity);

        // From b, footer back goes to a. Once the page is shown, both icons read "one", meaning
        // one step back and one step forward.
        activity.m_footerMenu.m_backButton.performClick();
        assertEquals("http://a.example/", view.getUrl());
        Browser.shown(activity, view);
        assertEquals(R.drawable.footer_back_one, Browser.image(activity.m_footerMenu.m_backButton));
        assertEquals(R.drawable.footer_forward_one, Browser.image(activity.m_footerMenu.m_forwardButton));

        activity.m_footerMenu.m_forwardButton.performClick();
        assertEquals("http://b.example/", view.getUrl());

        // The back key moves through the same history as the footer button.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("http://a.example/", view.getUrl());
    }

    @Test
    public void aLongPressListsTheHistoryAndAPickGoesThere() {
        ExsoulActivity activity = browseTwoPages();
        WebView view = Browser.current(activity);

        // Long-pressing back opens the balloon with two entries, the home page first; picking one
        // loads it and closes the balloon.
        activity.m_footerMenu.m_backButton.performLongClick();
        BackForwardBalloon balloon = (BackForwardBalloon) ShadowDialog.getLatestDialog();
        ListView list = Browser.find(balloon.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("jelly://home", ((BackForwardBalloon.BackForwardItem) list.getAdapter().getItem(0)).getUrl());

        shadowOf(list).performItemClick(0);
        assertEquals("jelly://home", view.getUrl());
        assertFalse(balloon.isShowing());
    }

    @Test
    public void reloadStopsALoadingPageAndReloadsALoadedOne() {
        ExsoulActivity activity = Browser.start();
        WebView view = Browser.current(activity);
        ShadowWebView shadow = shadowOf(view);
        WebPageHeader header = (WebPageHeader) activity.getWebPage().m_webPageHeaderList.get(1);
        // The header's reload control is taken as the second ImageButton in its layout.
        android.view.View headerReload = Browser.all(header.getWebPageHeaderLayout(), android.widget.ImageButton.class).get(1);

        // While the page is loading, the reload button shows the stop icon. Clicking it or the
        // header button reloads nothing, so the count stays at 0.
        view.loadUrl("http://a.example/");
        shadow.getWebViewClient().onPageStarted(view, "http://a.example/", null);
        assertEquals(R.drawable.footer_stop, Browser.image(activity.m_footerMenu.m_reloadButton));
        activity.m_footerMenu.m_reloadButton.performClick();
        headerReload.performClick();
        assertEquals(0, shadow.getReloadInvocations());

        // Once the page has finished, the icon switches back, and each of the two clicks reloads
        // once, for 2 in all.
        shadow.getWebViewClient().onPageFinished(view, "http://a.example/");
        assertEquals(R.drawable.footer_reload, Browser.image(activity.m_footerMenu.m_reloadButton));
        activity.m_footerMenu.m_reloadButton.performClick();
        headerReload.performClick();
        assertEquals(2, shadow.getReloadInvocations());
    }

    @Test
    public void homeLoadsTheHomePageSetting() {
        ExsoulActivity activity = browseTwoPages();
        ShadowWebView shadow = shadowOf(Browser.current(activity));
        // The last loadDataWithBaseURL record is compared by identity, to prove the home button
        // made a new load and did not leave the old record.
        Object before = shadow.getLastLoadDataWithBaseURL();

        activity.m_footerMenu.m_homeButton.performClick();

        assertEquals("jelly://home", activity.getWebPage().getCurrentUrl());
        assertNotSame(before, shadow.getLastLoadDataWithBaseURL());
        assertEquals("jelly://home", shadow.getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void volumeKeysSwitchTabsOrScrollAsSet() {
        // Volume action "2" with two saved tab URLs starts the browser on tab index 1. Up moves 1
        // to 2, a second up wraps 2 back to 1, and down moves 1 to 2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("volume_button_action", "2").putString("url_tab_1", "http://one.example/")
                .putString("url_tab_2", "http://two.example/").commit();
        ExsoulActivity activity = Browser.start();
        assertEquals(1, activity.getWebPage().getCurrentIndex());

        assertTrue(key(activity, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(2, activity.getWebPage().getCurrentIndex());
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, activity.getWebPage().getCurrentIndex());
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, activity.getWebPage().getCurrentIndex());

        // With the setting changed to 1, volume down is still consumed but the tab index stays at
        // 2.
        activity.getWebPage().getUserSetting().m_volumeButtonAction = 1;
        assertTrue(key(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, activity.getWebPage().getCurrentIndex());
    }

    @Test
    public void footerShowsHowFarBackAndForwardGoAndTheTabCount() {
        ExsoulActivity activity = browseTwoPages();
        FooterMenu footer = activity.m_footerMenu;
        WebView view = Browser.current(activity);
        // At b, with two pages behind it, back shows the "more" icon and is enabled, while forward
        // is disabled.
        assertEquals(R.drawable.footer_back_more, Browser.image(footer.m_backButton));
        assertTrue(footer.m_backButton.isEnabled());
        assertEquals(R.drawable.footer_forward_disabled, Browser.image(footer.m_forwardButton));
        assertFalse(footer.m_forwardButton.isEnabled());

        // After going back twice to the home page the icons flip, and renewFooterMenu writes its
        // last argument, 12, as the tab count.
        view.goBack();
        view.goBack();
        footer.renewFooterMenu(view, 100, 12);
        assertEquals(R.drawable.footer_back_disabled, Browser.image(footer.m_backButton));
        assertEquals(R.drawable.footer_forward_more, Browser.image(footer.m_forwardButton));
        TextView pager = Browser.find((android.view.View) footer.m_pagerButton.getParent(), TextView.class);
        assertEquals("12", pager.getText().toString());

        // In full screen, renewing with 3 leaves the count text at 12.
        activity.doFullScreen();
        footer.renewFooterMenu(view, 0, 3);
        assertEquals("12", pager.getText().toString());
    }
}
