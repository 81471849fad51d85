package com.zendelor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J3: query suggestions, bookmark and history matches. */
public class SuggestTest {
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
