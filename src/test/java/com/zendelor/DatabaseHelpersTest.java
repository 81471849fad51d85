/*
 * Tests the three SQLite helpers directly, without an activity: history rows keyed by title and
 * URL, numbered download rows with a status and size, and bookmark rows keyed by a number, a
 * parent, a title and a URL. Each test keeps its handle in db, so closeDatabase closes it after
 * the test even when an assertion fails.
 */
package com.zendelor;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The history, download-history and bookmark tables the list screens and the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {
    private SQLiteDatabase db;

    @After
    public void closeDatabase() {
        if (db != null)
            db.close();
    }

    @Test
    public void historyCountsByTitleAndUrlAndUpdatesEveryRowOfAUrl() {
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
        assertTrue(helper.addHistory(db, "A", "http://a.example/", "2026/01/01 10:00:00"));
        assertTrue(helper.addHistory(db, "A again", "http://a.example/", "2026/01/01 10:00:00"));
        // Both rows share the URL, but counts match title and URL together, so only the row titled
        // A is counted.
        assertEquals(1, helper.getHistoryCnt(db, "A", "http://a.example/"));
        assertEquals(0, helper.getHistoryCnt(db, "A", "http://b.example/"));

        helper.updateHistory(db, "http://a.example/", "2026/02/02 12:00:00");
        // updateHistory matches by URL alone, so both rows get the new value.
        assertEquals(2, db.rawQuery("SELECT hDate FROM HistoryTable WHERE hDate = '2026/02/02 12:00:00'", null).getCount());

        helper.deleteHistory(db, "A", "http://a.example/");
        assertEquals(0, helper.getHistoryCnt(db, "A", "http://a.example/"));
        // Deleting by title and URL removes only A; the other row with the same URL stays.
        assertEquals(1, helper.getHistoryCnt(db, "A again", "http://a.example/"));

        helper.clearAllHistory(db);
        assertEquals(0, helper.getHistoryCnt(db, "A again", "http://a.example/"));
        // A null database gives -1 instead of a count.
        assertEquals(-1, helper.getHistoryCnt(null, "A", "http://a.example/"));
    }

    @Test
    public void downloadHistoryNumbersRowsAndStoresTheirFinalStatus() {
        DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
        int first = helper.addDownloadHistory(db, "/d/a.txt", "text/plain", "", 0, 0, "http://a.example/a.txt", "2026/01/01 10:00:00");
        int second = helper.addDownloadHistory(db, "/d/b.txt", "text/plain", "", 0, 0, "http://a.example/b.txt", "2026/01/01 10:00:01");
        // Rows are numbered one after another, and the returned number is what updateHistory,
        // getDownloadHistoryItem and deleteDownloadHistory take.
        assertEquals(first + 1, second);
        // a row the table refuses gets no number, rather than the last row's
        assertEquals(0, helper.addDownloadHistory(db, "/d/c.txt", "text/plain", null, 0, 0, "http://a.example/c.txt", "2026/01/01 10:00:02"));

        // Sets the final status and file size on the row; the path and URL stay as they were
        // added.
        helper.updateHistory(db, first, ExsoulDownloadManager.STATUS_COMPLETE, 1234);
        DownloadHistoryItem item = helper.getDownloadHistoryItem(first);
        assertEquals(ExsoulDownloadManager.STATUS_COMPLETE, item.getStatus());
        assertEquals(1234, item.getFileSize());
        assertEquals("/d/a.txt", item.getFilePath());
        assertEquals("http://a.example/a.txt", item.getUrl());
        db = helper.getWritableDatabase();

        helper.deleteDownloadHistory(db, first);
        assertNull(helper.getDownloadHistoryItem(first));
        db = helper.getWritableDatabase();
        // The second row was never updated, so its status is still 0.
        assertEquals(0, helper.getDownloadHistoryItem(second).getStatus());
        db = helper.getWritableDatabase();
        helper.clearAllDownloadHistory(db);
        assertNull(helper.getDownloadHistoryItem(second));
    }

    @Test
    public void bookmarksAreFoundUpdatedAndDeletedByTitleAndUrl() {
        BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
        assertTrue(helper.addBookmark(db, 2, "ROOT", "A", "http://a.example/"));
        // A null title is refused, and the call returns false.
        assertFalse(helper.addBookmark(db, 2, "ROOT", null, "http://a.example/"));
        assertEquals(1, helper.getBookmarkCnt(db, 2, "ROOT", "A", "http://a.example/"));
        // The count also matches on the number, so 1 instead of 2 finds nothing.
        assertEquals(0, helper.getBookmarkCnt(db, 1, "ROOT", "A", "http://a.example/"));
        assertEquals(0, helper.getBookmarkCnt(db, 2, "ROOT", "A", "http://b.example/"));

        // Finds the row by its old title and URL and gives it the new pair.
        helper.updateBookmark(db, "A", "http://a.example/", "B", "http://b.example/");
        assertEquals(0, helper.getBookmarkCnt(db, 2, "ROOT", "A", "http://a.example/"));
        assertEquals(1, helper.getBookmarkCnt(db, 2, "ROOT", "B", "http://b.example/"));

        helper.deleteBookmark(db, "B", "http://a.example/");
        // Deleting needs both title and URL to match, so B with the old URL removes nothing.
        assertEquals(1, helper.getBookmarkCnt(db, 2, "ROOT", "B", "http://b.example/"));
        helper.deleteBookmark(db, "B", "http://b.example/");
        assertEquals(0, helper.getBookmarkCnt(db, 2, "ROOT", "B", "http://b.example/"));
        // A null database gives -1 here as well.
        assertEquals(-1, helper.getBookmarkCnt(null, 2, "ROOT", "B", "http://b.example/"));
    }
}
