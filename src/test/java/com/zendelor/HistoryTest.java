/*
 * Checks the browsing-history screen that the browser's option menu opens. open() seeds three
 * history rows inserted out of date order, opens the menu's fourth entry (position 3), and builds
 * History from the intent started for a result. That intent is kept in a field so a test can feed
 * History's result back to the browser with receiveResult and see where the browser navigates. The
 * row context menu and the screen's option menu are then driven by row position.
 */
package com.zendelor;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history list, opened from the option menu. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private ExsoulActivity browser;
    /**
     * Kept so History's result can be routed back to the browser, because Robolectric does not
     * deliver results by itself.
     */
    private ShadowActivity.IntentForResult started;
    private History history;
    private ListView list;

    private void open() {
        browser = Browser.start();
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper(browser);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows are inserted old, new, middle, so the newest-first order on screen must come from
        // the dates and not from insertion order.
        helper.addHistory(db, "Old", "http://old.example/", "2026/01/01 10:00:00");
        helper.addHistory(db, "New", "http://new.example/", "2026/03/01 10:00:00");
        helper.addHistory(db, "Middle", "http://middle.example/", "2026/02/01 10:00:00");
        db.close();
        browser.showOptionMenu();
        OptionMenu menu = (OptionMenu) ShadowDialog.getLatestDialog();
        shadowOf(Browser.find(menu.getWindow().getDecorView(), ListView.class)).performItemClick(3);
        started = shadowOf(browser).getNextStartedActivityForResult();
        history = Robolectric.buildActivity(History.class, started.intent).setup().get();
        list = (ListView) history.findViewById(R.id.history_listview);
    }

    private String url(int position) {
        // Returns the URL of the HistoryItem held by the adapter at that position.
        return ((History.HistoryItem) list.getAdapter().getItem(position)).getUrl();
    }

    private void pickOption(int item) {
        // The options button opens a HistoryOptionMenu, and the entry is clicked by position.
        history.findViewById(R.id.history_options_button).performClick();
        HistoryOptionMenu menu = (HistoryOptionMenu) ShadowDialog.getLatestDialog();
        shadowOf(Browser.find(menu.getWindow().getDecorView(), ListView.class)).performItemClick(item);
    }

    @Test
    public void visitedPagesComeNewestFirstAndATapOpensOne() {
        open();
        assertEquals("http://new.example/", url(0));
        assertEquals("http://middle.example/", url(1));
        assertEquals("http://old.example/", url(2));

        shadowOf(list).performItemClick(1);
        // A tap finishes History with a result; once that is routed back, the browser loads the
        // tapped row's URL.
        assertTrue(history.isFinishing());
        shadowOf(browser).receiveResult(started.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("http://middle.example/", Browser.requested(Browser.current(browser)));
    }

    @Test
    public void theRowMenuOpensInANewTabBookmarksAndDeletes() {
        open();
        Browser.pick(history, list, 0, R.string.menu_addto_bookmark);
        BookmarkDialog dialog = (BookmarkDialog) ShadowDialog.getLatestDialog();
        // The bookmark dialog is prefilled with the row's title and URL.
        assertEquals("New", dialog.m_nameEditText.getText().toString());
        assertEquals("http://new.example/", dialog.m_urlEditText.getText().toString());

        // Deleting row 2, the oldest, leaves two rows.
        Browser.pick(history, list, 2, R.string.history_context_delete);
        assertEquals(2, list.getAdapter().getCount());

        // Opening row 1 in a new tab gives the browser two tabs, with the row's URL loaded in the
        // current one.
        Browser.pick(history, list, 1, R.string.menu_addto_subwindow);
        shadowOf(browser).receiveResult(started.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals(2, browser.getWebPage().getTabCount());
        assertEquals("http://middle.example/", Browser.requested(Browser.current(browser)));
    }

    @Test
    public void editModeDeletesRowsAndClearAllEmptiesTheList() throws Exception {
        open();
        // Option entry 0 turns on edit mode, which shows each row's delete button; one click
        // removes that row.
        pickOption(0);
        assertTrue(history.isEditMode());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.history_del_btn_view).getVisibility());
        row.findViewById(R.id.history_del_btn_view).performClick();
        assertEquals(2, list.getAdapter().getCount());

        // Option entry 1 clears everything. The list is polled for up to about 5 s, idling the
        // main looper each time so the update reaches the adapter.
        pickOption(1);
        for (int i = 0; i < 50 && list.getAdapter().getCount() > 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, list.getAdapter().getCount());
    }
}
