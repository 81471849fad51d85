/*
 * Tests long-press a link, an image link or an image on a loaded page through Browser.longPress,
 * which returns the built context menu. They then pick an entry by its title string and check the
 * tab list, the dialog shown, the shared intent or the clipboard. longPress starts the activity
 * only on its first call, so later calls in a test act on the same activity and tabs accumulate
 * across the steps. Tab indices start at 1: with one extra tab the count is 2 and the current
 * index is still 1.
 */
package com.zendelor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's context menus for a link, an image link and an image. */
@RunWith(RobolectricTestRunner.class)
public class PageMenuTest {
    /**
     * Ends in .zip, yet the save dialog proposes file.html; the image name keeps its own
     * extension.
     */
    private static final String LINK = "http://example.com/file.zip";
    private static final String IMAGE = "http://example.com/picture.png";

    private ExsoulActivity activity;
    private ContextMenuBuilder menu;

    /** A page is open and the user long-presses an element of the given kind. */
    private void longPress(int type, String extra) {
        // The activity is started and a page loaded only once per test.
        if (activity == null) {
            activity = Browser.start();
            Browser.current(activity).loadUrl("http://example.com/");
            Browser.loaded(activity, Browser.current(activity));
        }
        // Each call replaces the menu, so a pick always acts on the latest long press.
        menu = Browser.longPress(Browser.current(activity), type, extra);
    }

    private void pick(int title) {
        // Entries are matched by their visible resource strings, not by position.
        Browser.pick(menu, activity.getString(title));
    }

    private String clipboard() {
        // Reads the text of the first item of the primary clip.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String shared() {
        // Sharing goes through a chooser that wraps the send intent, and the link travels as that
        // intent's EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theLinkMenuOpensBookmarksSavesSharesCopiesAndSelects() {
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        assertEquals(LINK, menu.getHeaderTitle().toString());
        // In the background, tab 2 receives the link while tab 1 stays current.
        pick(R.string.open_in_background);
        assertEquals(2, activity.getWebPage().getTabCount());
        assertEquals(1, activity.getWebPage().getCurrentIndex());
        assertEquals(LINK, Browser.requested(Browser.tab(activity, 2)));

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        pick(R.string.bookmark_link);
        BookmarkDialog bookmark = (BookmarkDialog) ShadowDialog.getLatestDialog();
        assertEquals(LINK, bookmark.m_urlEditText.getText().toString());
        bookmark.dismiss();

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        pick(R.string.save_link);
        FileNameDialog save = (FileNameDialog) ShadowDialog.getLatestDialog();
        // The proposed name takes the link's base name with an html extension.
        assertEquals("file.html", save.m_fileNameText.getText().toString());
        save.dismiss();

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        pick(R.string.share_link);
        assertEquals(LINK, shared());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        pick(R.string.copy_link);
        assertEquals(LINK, clipboard());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        pick(R.string.select_text);

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        // A new window adds a third tab and makes it current.
        pick(R.string.open_in_new_window);
        assertEquals(3, activity.getWebPage().getTabCount());
        assertEquals(3, activity.getWebPage().getCurrentIndex());
    }

    @Test
    public void theImageLinkMenuWorksThroughThePagesAnswer() {
        // A fresh activity, so this new window becomes tab 2 and current.
        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, LINK);
        pick(R.string.open_in_new_window);
        assertEquals(2, activity.getWebPage().getCurrentIndex());
        assertEquals(LINK, Browser.requested(Browser.current(activity)));

        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, LINK);
        pick(R.string.open_in_background);
        // The background entry adds a third tab while tab 2 stays current.
        assertEquals(3, activity.getWebPage().getTabCount());
        assertEquals(2, activity.getWebPage().getCurrentIndex());

        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, LINK);
        pick(R.string.save_link);
        assertEquals("file.html", ((FileNameDialog) ShadowDialog.getLatestDialog()).m_fileNameText.getText().toString());

        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, LINK);
        pick(R.string.bookmark_link);
        assertEquals(LINK, ((BookmarkDialog) ShadowDialog.getLatestDialog()).m_urlEditText.getText().toString());

        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, LINK);
        pick(R.string.share_link);
        assertEquals(LINK, shared());

        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, LINK);
        pick(R.string.copy_link);
        assertEquals(LINK, clipboard());
    }

    @Test
    public void theImageMenuSavesAndViewsTheImage() {
        longPress(WebView.HitTestResult.IMAGE_TYPE, IMAGE);
        // Saving an image keeps the name and extension from its address and marks the item as an
        // image.
        pick(R.string.save_image);
        FileNameDialog save = (FileNameDialog) ShadowDialog.getLatestDialog();
        assertEquals("picture.png", save.m_fileNameText.getText().toString());
        assertTrue(save.m_item.getIsImage());
        save.dismiss();

        longPress(WebView.HitTestResult.IMAGE_TYPE, IMAGE);
        // Viewing the image loads it in the current tab without adding a tab.
        pick(R.string.view_image);
        assertEquals(1, activity.getWebPage().getTabCount());
        assertEquals(IMAGE, Browser.requested(Browser.current(activity)));
    }
}
