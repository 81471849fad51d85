/*
 * Robolectric tests that start the browser through the Browser helper, type into the search header
 * and check which address the current tab or a new tab is asked to load. Settings are written to
 * the default shared preferences before Browser.start, so the new activity reads them. Tab indices
 * count from 1, so index 2 is the second tab.
 */
package com.zendelor;

import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The address bar and the search engine balloon, with the URL-or-search rules. */
@RunWith(RobolectricTestRunner.class)
public class AddressBarTest {
    private static void setting(String key, boolean value) {
        // commit stores the value synchronously, so it is in place when the next Browser.start
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    @Test
    public void anAddressOpensInANewTab() {
        ExsoulActivity activity = Browser.start();

        assertEquals("http://example.com", Browser.enter(activity, "example.com"));
        assertEquals(2, activity.getWebPage().getTabCount());
        assertEquals(2, activity.getWebPage().getCurrentIndex());
    }

    @Test
    public void belowKitKatTheHeaderRidesInThePageAndTakesOnlyTouchesStartedOnIt() {
        ExsoulActivity activity = Browser.start();
        int sdk = Build.VERSION.SDK_INT;
        try {
            // API 16 to 18: the header sits in a touch wrapper; setting it again keeps it
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
            TitleBarWebView jellyBean = TitleBarWebView.getInstance(activity);
            View header = new View(activity);
            jellyBean.setEmbeddedTitleBarCompat(header);
            jellyBean.setEmbeddedTitleBarCompat(header);
            // After both calls, the wrapper is still the header's parent and a direct child of the
            // view.
            assertSame(jellyBean, header.getParent().getParent());

            // below API 16: a tap on the header, then one on the page
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
            TitleBarWebView view = TitleBarWebView.getInstance(activity);
            final List<Integer> headerTouches = new ArrayList<Integer>();
            header = new View(activity);
            // The listener returns the result of add, which is true, so it consumes every touch it
            // receives.
            header.setOnTouchListener((v, event) -> headerTouches.add(event.getActionMasked()));
            view.setEmbeddedTitleBarCompat(header);
            // The page spans y 0 to 800 and the header y 0 to 50. The down and up at y 10 land on
            // the header, and the down at y 400 lands on the page, so the header sees exactly two
            // touches.
            view.layout(0, 0, 480, 800);
            header.layout(0, 0, 480, 50);
            for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_UP, 10 }, { MotionEvent.ACTION_DOWN, 400 } })
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
            assertEquals(2, headerTouches.size());
        } finally {
            // Restoring SDK_INT in finally keeps the faked level from leaking into later tests
            // when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void searchesGoToTheCurrentTabOrABackgroundTabAsSet() {
        setting("search_in_new_win", false);
        ExsoulActivity activity = Browser.start();
        // With search_in_new_win off, plain words become the engine's search address in the
        // current tab, and only one tab exists.
        assertEquals("http://www.google.com/m?q=hello", Browser.enter(activity, "hello"));
        assertEquals(1, activity.getWebPage().getTabCount());

        setting("search_in_new_win", true);
        setting("open_in_background", true);
        activity = Browser.start();
        Browser.enter(activity, "hello");
        assertEquals(2, activity.getWebPage().getTabCount());
        // With a background open, the search is added as tab 2 while tab 1 stays current, so the
        // search address is read from tab 2.
        assertEquals(1, activity.getWebPage().getCurrentIndex());
        assertEquals("http://www.google.com/m?q=hello", Browser.requested(Browser.tab(activity, 2)));
    }

    @Test
    public void textIsAnAddressOnlyWithAShortLetterTopLevelDomainOrAPath() {
        setting("search_in_new_win", false);
        ExsoulActivity activity = Browser.start();
        String search = "http://www.google.com/m?q=";
        assertEquals("http://example.com/a.info", Browser.enter(activity, "example.com/a.info"));
        assertEquals(search + "example.info", Browser.enter(activity, "example.info"));
        assertEquals(search + "10.0.0.1", Browser.enter(activity, "10.0.0.1"));
        // Spaces and & come back intact as the decoded q parameter, so the search text is encoded
        // into the query.
        assertEquals("what is example.com", Uri.parse(Browser.enter(activity, "what is example.com")).getQueryParameter("q"));
        assertEquals("fish & chips", Uri.parse(Browser.enter(activity, "fish & chips")).getQueryParameter("q"));
        assertEquals("https://example.com", Browser.enter(activity, "https://example.com"));
        Browser.enter(activity, "jelly://home");
        // A jelly scheme is kept and loaded as given; it is checked through the page's current
        // URL.
        assertEquals("jelly://home", activity.getWebPage().getCurrentUrl());
    }

    @Test
    public void getPerfectUrlAddsHttpOnlyToABareAddress() {
        assertEquals("http://example.com", ExsoulActivity.getPerfectUrl("example.com"));
        assertEquals("ftp://example.com", ExsoulActivity.getPerfectUrl("ftp://example.com"));
        assertEquals("a b", ExsoulActivity.getPerfectUrl("a b"));
        assertEquals("about:blank", ExsoulActivity.getPerfectUrl("about:blank"));
        assertEquals("", ExsoulActivity.getPerfectUrl(""));
    }

    @Test
    public void thePickedSearchEngineIsStoredShownAndUsed() {
        setting("search_in_new_win", false);
        ExsoulActivity activity = Browser.start();
        SearchHeader header = Browser.openSearchHeader(activity);
        // The engine control is a view group whose first child is the icon; its drawable is kept
        // so it can be compared by identity after the pick.
        ImageView engineIcon = (ImageView) ((android.view.ViewGroup) header.findViewById(Utility.SEARCH_HEADER_SEARCH_ENGINE_ID)).getChildAt(0);
        Object googleIcon = engineIcon.getDrawable();

        header.findViewById(Utility.SEARCH_HEADER_SEARCH_ENGINE_ID).performClick();
        assertTrue(header.m_balloonHelper.isVisible());
        // Row id START + 2 runs selectSearchEngine(2). The balloon closes, "2" is stored and the
        // icon is replaced; after dismiss, the next search uses engine 2's address.
        header.findViewById(Utility.SEARCH_ENGINE_BUTTON_START_ID + 2).performClick();

        assertFalse(header.m_balloonHelper.isVisible());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("search_engine", null));
        assertNotSame(googleIcon, engineIcon.getDrawable());
        header.dismiss();
        assertEquals("http://m.bing.com/search?q=hello", Browser.enter(activity, "hello"));
    }
}
