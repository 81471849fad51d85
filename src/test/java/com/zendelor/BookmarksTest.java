/*
 * Robolectric tests that open the bookmark list from the browser, act on its rows and dialogs, and
 * feed the list's result back to the browser. openList must run first: it loads a titled page,
 * presses the footer's bookmark button, takes the intent started for a result and builds the
 * Bookmark activity from it, filling the shared fields. Row 0 of the list is the entry for adding
 * the current page, so the first saved bookmark is row 1. The fill and ok helpers act on the
 * latest dialog through its OK button id.
 */
package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zendelor.stubs.BrowserBookmarksProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks, and adding a bookmark from elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /**
     * Shared by the helpers: openList sets them (the header test sets browser itself), and row and
     * returnToBrowser read them.
     */
    private ExsoulActivity browser;
    private ShadowActivity.IntentForResult started;
    private Bookmark bookmark;
    private ListView list;

    /** The browser shows a page, and the footer's bookmark button opens the list. */
    private void openList() {
        browser = Browser.start();
        Browser.current(browser).loadUrl("http://a.example/");
        // Browser.loaded plays the WebView's callbacks and onReceivedTitle names the page, so the
        // activity has a current page called Page A to offer the list.
        Browser.loaded(browser, Browser.current(browser));
        shadowOf(Browser.current(browser)).getWebChromeClient().onReceivedTitle(Browser.current(browser), "Page A");
        browser.m_footerMenu.m_bookmarkButton.performClick();
        started = shadowOf(browser).getNextStartedActivityForResult();
        // The list is started for a result, so its answer reaches the browser only through result
        // handling, which returnToBrowser replays.
        assertEquals(Utility.REQUEST_SHOW_BOOKMARK, started.requestCode);
        bookmark = Robolectric.buildActivity(Bookmark.class, started.intent).setup().get();
        list = (ListView) bookmark.findViewById(R.id.bookmark_listview);
    }

    private BookmarkItem row(int position) {
        return (BookmarkItem) list.getAdapter().getItem(position);
    }

    /** Fills the open bookmark dialog and presses OK. */
    private static void fill(String title, String url) {
        // The dialog is taken as the latest one shown, so the bookmark dialog must be on top when
        // this runs.
        fill((BookmarkDialog) ShadowDialog.getLatestDialog(), title, url);
    }

    private static void fill(BookmarkDialog dialog, String title, String url) {
        dialog.m_nameEditText.setText(title);
        dialog.m_urlEditText.setText(url);
        dialog.findViewById(R.id.speed_dial_dialog_button_ok).performClick();
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.speed_dial_dialog_button_ok).performClick();
    }

    /** The list finishes; its result goes back to the browser. */
    private void returnToBrowser() {
        assertTrue(bookmark.isFinishing());
        // Robolectric does not deliver the result on its own, so the list's code and intent are
        // handed to the browser together with the original request intent.
        shadowOf(browser).receiveResult(started.intent, shadowOf(bookmark).getResultCode(), shadowOf(bookmark).getResultIntent());
    }

    @Test
    public void theCurrentPageIsAddedAndATapOpensItInTheCurrentTab() {
        openList();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Tapping row 0 opens the add dialog, prefilled with the current page's title.
        BookmarkDialog dialog = (BookmarkDialog) ShadowDialog.getLatestDialog();
        assertEquals("Page A", dialog.m_nameEditText.getText().toString());
        ok();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("http://a.example/", row(1).getUrl());

        Browser.current(browser).loadUrl("http://b.example/");
        // The tab has since moved to b.example. Tapping the saved row finishes the list, and its
        // result makes the current tab load a.example again.
        shadowOf(list).performItemClick(1);
        returnToBrowser();
        assertEquals("http://a.example/", Browser.requested(Browser.current(browser)));
    }

    @Test
    public void onAStartThatShowsTheAdSlotTheListKeepsItsHeightAndShowsItsRows() {
        // the slot is filled on the first start and every tenth after it; the count is kept for the process
        while (AdmobHelper.getAdShowRatio() % 10 != 0)
            AdmobHelper.checkAdShowRatio();
        openList();
        shadowOf(list).performItemClick(0);
        ok();
        ShadowLooper.idleMainLooper();
        // Once the looper runs, the slot holds one view, and the list still gets a height and lays
        // out both the add row and the bookmark.
        assertEquals(1, ((ViewGroup) bookmark.findViewById(R.id.adview)).getChildCount());
        assertTrue(list.getHeight() > 0);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void theRowMenuOpensEditsSharesCopiesAndDeletes() {
        openList();
        shadowOf(list).performItemClick(0);
        ok();

        // Browser.pick builds row 1's context menu as the activity does and picks the item with
        // that title.
        Browser.pick(bookmark, list, 1, R.string.bookmark_edit);
        fill("Renamed", "c.example");
        assertEquals("Renamed", row(1).getTitle());
        assertEquals("http://c.example", row(1).getUrl());

        Browser.pick(bookmark, list, 1, R.string.bookmark_share_link);
        // Sharing starts a chooser whose wrapped intent carries the URL as its text.
        assertEquals("http://c.example", ((Intent) shadowOf(bookmark).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Browser.pick(bookmark, list, 1, R.string.bookmark_copy_url);
        assertEquals("http://c.example", ((ClipboardManager) bookmark.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        Browser.pick(bookmark, list, 1, R.string.bookmark_add_shortcut);
        // The shortcut goes out as a broadcast, and the last broadcast sent is the one read.
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Renamed", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        Browser.pick(bookmark, list, 1, R.string.bookmark_delete);
        // Delete asks first; OK confirms, and only row 0 is left.
        ok();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void openInABackgroundTabAndAddToSpeedDialReachTheBrowser() {
        openList();
        shadowOf(list).performItemClick(0);
        ok();
        browser.loadUrlInNewWindow("jelly://home", true, false);
        Browser.loaded(browser, Browser.tab(browser, 2));

        Browser.pick(bookmark, list, 1, R.string.bookmark_add_speed_dial);
        Browser.pick(bookmark, list, 1, R.string.bookmark_open_background);
        // Both picks reach the browser only through the list's result.
        returnToBrowser();

        assertEquals(3, browser.getWebPage().getTabCount());
        assertEquals(1, browser.getWebPage().getCurrentIndex());
        // The background open adds tab 3 with the bookmark while tab 1 stays current.
        assertEquals("http://a.example/", Browser.requested(Browser.tab(browser, 3)));
        SpeedDialDatabaseHelper dials = new SpeedDialDatabaseHelper(browser);
        SQLiteDatabase db = dials.getReadableDatabase();
        // The speed dial pick writes to the speed dial table, which is read here through its own
        // helper.
        assertEquals(8, dials.getSpeedDialCnt(db));
        db.close();
        assertEquals(1, shadowOf(Browser.tab(browser, 2)).getReloadInvocations());
        assertEquals(0, shadowOf(Browser.tab(browser, 1)).getReloadInvocations());
    }

    @Test
    public void editModeShowsEachRowsEditAndDeleteButtons() {
        openList();
        shadowOf(list).performItemClick(0);
        ok();
        bookmark.findViewById(R.id.optionimage).performClick();
        OptionMenu menu = (OptionMenu) ShadowDialog.getLatestDialog();
        // The option menu is a dialog, and the first item of its list turns on edit mode.
        shadowOf(Browser.find(menu.getWindow().getDecorView(), ListView.class)).performItemClick(0);
        assertTrue(bookmark.isEditMode());

        View bookmarkRow = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, bookmarkRow.findViewById(R.id.list_item_del).getVisibility());
        // Row 0, the add entry, shows no delete button, while a bookmark row shows one in edit
        // mode.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_del).getVisibility());
        bookmarkRow.findViewById(R.id.list_item_del).performClick();
        ok();
        assertEquals(1, list.getAdapter().getCount());

        // The back image finishes the list with RESULT_OK.
        bookmark.findViewById(R.id.backimage).performClick();
        returnToBrowser();
        assertEquals(Activity.RESULT_OK, shadowOf(bookmark).getResultCode());
    }

    @Test
    public void importCopiesTheBrowsersBookmarksOnce() throws Exception {
        Robolectric.setupContentProvider(BrowserBookmarksProvider.class, "browser");
        Uri uri = Uri.parse("content://browser/bookmarks");
        for (String[] row : new String[][] { { "One", "http://one.example/", "1" }, { "Two", "http://two.example/", "1" },
                { "Visited", "http://visited.example/", "0" } }) {
            ContentValues values = new ContentValues();
            values.put("title", row[0]);
            values.put("url", row[1]);
            values.put("bookmark", Integer.valueOf(row[2]));
            RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
        }
        openList();
        // Three imports still leave three rows (the add entry plus One and Two): the visited page
        // is skipped, and bookmarks already present are not added again.
        for (int round = 0; round < 3; round++) {
            if (round == 2) {
                // an untitled bookmark stops the import; the dialog still closes
                ContentValues values = new ContentValues();
                values.put("url", "http://untitled.example/");
                values.put("bookmark", 1);
                RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
            }
            bookmark.onImportFromAndroid();
            // The import finishes asynchronously, so this waits up to 50 rounds of 100 ms, running
            // posted main-thread work each round, until the progress dialog closes.
            for (int i = 0; i < 50 && bookmark.m_progressDlg.isShowing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(bookmark.m_progressDlg.isShowing());
            assertEquals(3, list.getAdapter().getCount());
        }
        // Imported rows keep the provider's order, which puts Two at row 2.
        assertEquals("http://two.example/", row(2).getUrl());
    }

    @Test
    public void theHeaderButtonAddsTheCurrentPageAndEmptyFieldsAreRefused() {
        browser = Browser.start();
        Browser.current(browser).loadUrl("http://a.example/");
        Browser.loaded(browser, Browser.current(browser));
        WebPageHeader header = (WebPageHeader) browser.getWebPage().m_webPageHeaderList.get(1);
        // Tab 1's header is used; its first ImageButton opens the bookmark dialog for the current
        // page.
        Browser.all(header.getWebPageHeaderLayout(), ImageButton.class).get(0).performClick();
        BookmarkDialog dialog = (BookmarkDialog) ShadowDialog.getLatestDialog();

        fill(dialog, "", "http://a.example/");
        // An empty name is refused with an alert and the dialog stays open, so the same dialog is
        // filled again.
        assertEquals(browser.getString(R.string.error_name_empty),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        fill(dialog, "A", "");
        assertEquals(browser.getString(R.string.error_location_empty),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        fill(dialog, "A", "http://a.example/");
        assertFalse(dialog.isShowing());

        BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(browser);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Exactly one matching row and one row in BookmarkTable: the refused attempts stored
        // nothing.
        assertEquals(1, helper.getBookmarkCnt(db, 2, "ROOT", "A", "http://a.example/"));
        assertEquals(1, db.rawQuery("SELECT bTitle FROM BookmarkTable", null).getCount());
        db.close();
    }
}
