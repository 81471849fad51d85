/*
 * Robolectric tests that drive the option menu dialog the way a user would, then check what each
 * row did: the activity it started, the new tab, the page's find bar, or the full-screen state.
 * The menu is opened either by the menu key or by the third image button of the current tab's
 * header. openWithHeaderButton and pick are shared by every test, and started combines them before
 * reading the next activity started for a result. The row positions used here are 0 find on page,
 * 1 translate, 2 full screen, 3 history, 4 downloads and 5 settings. Each test starts its own
 * activity, so no state carries over between tests.
 */
package com.zendelor;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The option menu (find in page among them): its items and full screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {
    /**
     * Finds the current tab's header through getCurrentIndex and clicks the third ImageButton in
     * its layout. The menu is then taken as the latest dialog, so the cast fails if the click
     * opened no dialog or a different one.
     */
    private static OptionMenu openWithHeaderButton(ExsoulActivity activity) {
        WebPageHeader header = (WebPageHeader) activity.getWebPage().m_webPageHeaderList.get(activity.getWebPage().getCurrentIndex());
        Browser.all(header.getWebPageHeaderLayout(), ImageButton.class).get(2).performClick();
        return (OptionMenu) ShadowDialog.getLatestDialog();
    }

    private static void pick(OptionMenu menu, int item) {
        // Clicks a row by position on the only ListView under the menu's decor view.
        shadowOf(Browser.find(menu.getWindow().getDecorView(), ListView.class)).performItemClick(item);
        // Runs posted main-thread work, so the row's effects (dismissal, a started activity, a new
        // dialog) exist before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when the row started no activity for a result, so callers then fail on the
     * intent field rather than on an assertion.
     */
    private static ShadowActivity.IntentForResult started(ExsoulActivity activity, int item) {
        OptionMenu menu = openWithHeaderButton(activity);
        pick(menu, item);
        // Every row that launches another screen must dismiss the menu first.
        assertFalse(menu.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void theMenuKeyOpensAndClosesTheMenu() {
        ExsoulActivity activity = Browser.start();
        // The first press goes to the activity. The second goes to the shown menu dialog, and the
        // test expects it to close the menu, so the key toggles it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        OptionMenu menu = (OptionMenu) ShadowDialog.getLatestDialog();
        assertTrue(activity.isOptionMenuShowing());
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(activity.isOptionMenuShowing());
    }

    @Test
    public void historyDownloadsAndSettingsStartWithTheirRequestCodes() {
        ExsoulActivity activity = Browser.start();
        // The menu is reopened for each row because started leaves it dismissed.
        ShadowActivity.IntentForResult history = started(activity, 3);
        assertEquals(History.class.getName(), history.intent.getComponent().getClassName());
        assertEquals(Utility.REQUEST_SHOW_HISTORY, history.requestCode);

        ShadowActivity.IntentForResult downloads = started(activity, 4);
        assertEquals(DownloadHistory.class.getName(), downloads.intent.getComponent().getClassName());
        assertEquals(Utility.REQUEST_SHOW_DOWNLOAD_HISTORY, downloads.requestCode);

        ShadowActivity.IntentForResult settings = started(activity, 5);
        assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(Utility.REQUEST_SHOW_SETTING, settings.requestCode);
        // The settings intent carries the current page as an extra; a freshly started activity is
        // still on its home page, so that value is expected.
        assertEquals("jelly://home", settings.intent.getStringExtra("CURRENT_PAGE"));
    }

    @Test
    public void translateOpensTheTranslationOfThePageInANewTab() {
        ExsoulActivity activity = Browser.start();
        // Two query parameters joined by & check that the full address comes back unchanged as the
        // decoded u parameter.
        String page = "https://shop.example.org/item?id=9&lang=en";
        Browser.current(activity).loadUrl(page);
        Browser.loaded(activity, Browser.current(activity));

        pick(openWithHeaderButton(activity), 1);
        TranslateDialog dialog = (TranslateDialog) ShadowDialog.getLatestDialog();
        // The second row of the translate dialog; the assertions expect the target language ja.
        shadowOf(Browser.find(dialog.getWindow().getDecorView(), ListView.class)).performItemClick(1);

        // Translation adds a second tab and makes it current, since the current view is the one
        // whose request is checked.
        assertEquals(2, activity.getWebPage().getTabCount());
        Uri translator = Uri.parse(Browser.requested(Browser.current(activity)));
        assertEquals("translate.google.com", translator.getHost());
        assertEquals("ja", translator.getQueryParameter("tl"));
        assertEquals(page, translator.getQueryParameter("u"));
    }

    @Test
    public void findOnPageAsksThePageForItsFindBar() {
        ExsoulActivity activity = Browser.start();
        pick(openWithHeaderButton(activity), 0);
        // Shadow.extract returns the custom shadow registered for the page view, and findBarShown
        // reports whether the page was asked for its find bar.
        assertTrue(((com.zendelor.stubs.ShadowPageWebView) org.robolectric.shadow.api.Shadow.extract(Browser.current(activity))).findBarShown());
    }

    @Test
    public void fullScreenShowsItsFooterUntilBackOrItsButtonLeaves() {
        ExsoulActivity activity = Browser.start();
        // The footer container sits two levels above the pager button; the test depends on that
        // layout depth.
        View footer = (View) activity.m_footerMenu.m_pagerButton.getParent().getParent();

        pick(openWithHeaderButton(activity), 2);
        assertTrue(activity.nowFullScreen());
        assertEquals(View.GONE, footer.getVisibility());
        // Index 3 is the exit button, the fourth child in the order given below.
        ImageButton exit = fullScreenButton(activity, 3);
        assertEquals(View.VISIBLE, ((View) exit.getParent()).getVisibility());

        // Back leaves full screen instead of navigating, and the two footers swap visibility.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.nowFullScreen());
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.GONE, ((View) exit.getParent()).getVisibility());

        // Re-enters full screen directly, so the exit button path is checked apart from the menu.
        activity.doFullScreen();
        exit.performClick();
        assertFalse(activity.nowFullScreen());
    }

    /** The full-screen footer's buttons: back, forward, tabs, exit. */
    private static ImageButton fullScreenButton(ExsoulActivity activity, int index) {
        // Skips buttons with no drawable before comparing resources. The footer is recognised by
        // its exit drawable, and the wanted button is its sibling at the given index under the
        // same parent.
        for (ImageButton button : Browser.all(activity.getWindow().getDecorView(), ImageButton.class))
            if (button.getDrawable() != null && Browser.image(button) == R.drawable.footer_exit_full_screen)
                return (ImageButton) ((android.view.ViewGroup) button.getParent()).getChildAt(index);
        // Fails the test when no full-screen footer is in the window's hierarchy.
        throw new AssertionError("no full-screen footer");
    }
}
