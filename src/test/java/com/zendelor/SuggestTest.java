/*
 * Tests the search header's suggestion list end to end. Setup starts the local servers, starts the
 * browser, stores one bookmark and one history entry that match "exa", and opens the header.
 * Typing fills the list asynchronously from the suggestion server and the two databases, and the
 * tests read the adapter's SuggestionItems by position. The last test sorts items with
 * SuggestionItemComparator directly.
 */
package com.zendelor;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.zendelor.stubs.Servers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Query suggestions (from the suggestion server stand-in), bookmark and history matches. */
@RunWith(RobolectricTestRunner.class)
public class SuggestTest {
    private ExsoulActivity browser;
    private SearchHeader header;
    private ListView list;

    @Before
    public void open() throws Exception {
        Servers.start();
        browser = Browser.start();
        BookmarkDatabaseHelper bookmarks = new BookmarkDatabaseHelper(browser);
        SQLiteDatabase db = bookmarks.getWritableDatabase();
        bookmarks.addBookmark(db, 2, "ROOT", "Example site", "http://www.example.com/");
        db.close();
        HistoryDatabaseHelper history = new HistoryDatabaseHelper(browser);
        db = history.getWritableDatabase();
        // Both the title and the address of this row contain "exa", so typing "exa" matches it.
        history.addHistory(db, "Exam timetable", "http://school.example/exams", "2026/01/01 10:00:00");
        db.close();
        header = Browser.openSearchHeader(browser);
        list = Browser.find(header.getWindow().getDecorView(), ListView.class);
    }

    private void type(String text) throws Exception {
        header.m_urlEditText.setText(text);
        // Suggestions arrive asynchronously, so this polls up to 50 times, 100 ms apart, until the
        // adapter holds anything; if nothing arrives it returns after about 5 s with the list
        // still empty, which the setting-off test relies on.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private SuggestionItem item(int position) {
        return (SuggestionItem) list.getAdapter().getItem(position);
    }

    @Test
    public void typingListsServerSuggestionsThenBookmarksAndHistory() throws Exception {
        type("exa");
        // Six rows: four server completions (0 to 3), then the bookmark (4) and the history entry
        // (5), the same order the comparator test expects for an empty address, a 23-character one
        // and a 28-character one.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("example", item(0).getTitle());
        assertEquals(SuggestionItem.GOOGLE, item(3).getType());
        assertEquals("exam results", item(3).getTitle());
        assertEquals("http://www.example.com/", item(4).getUrl());
        assertEquals("http://school.example/exams", item(5).getUrl());

        // the arrow copies a suggestion into the field
        list.getAdapter().getView(1, null, list).findViewById(R.id.suggest_list_view_row_link_image).performClick();
        // The arrow puts the suggestion's text into the field and moves the cursor to its end.
        assertEquals("example sentence", header.getUrl());
        assertEquals("example sentence".length(), header.m_urlEditText.getSelectionStart());

        // a tap loads it
        org.robolectric.Shadows.shadowOf(list).performItemClick(4);
        // Tapping the bookmark row loads its address in the current tab.
        assertEquals("http://www.example.com/", Browser.requested(Browser.current(browser)));
    }

    @Test
    public void noSuggestionsWhenTheSettingIsOff() throws Exception {
        // The flag is changed on the live UserSetting after startup and still takes effect for the
        // next typing.
        browser.getWebPage().getUserSetting().m_searchSuggest = false;
        type("exa");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void suggestionsWithShorterAddressesComeFirst() {
        List<SuggestionItem> items = new ArrayList<SuggestionItem>();
        items.add(new SuggestionItem(SuggestionItem.HISTORY, "long", "http://long.example/page"));
        items.add(new SuggestionItem(SuggestionItem.GOOGLE, "query", ""));
        items.add(new SuggestionItem(SuggestionItem.BOOKMARK, "short", "http://s.example/"));
        Collections.sort(items, new SuggestionItemComparator());
        assertEquals("query", items.get(0).getTitle());
        assertEquals("short", items.get(1).getTitle());
        assertEquals("long", items.get(2).getTitle());
    }
}
