package com.zendelor;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.zendelor.stubs.ShadowPageWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speed-dial home page. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {
    /**
     * Both are set again in start before every test: the activity, and the WebView of its current
     * tab, which shows the home page.
     */
    private ExsoulActivity browser;
    private WebView home;

    @Before
    public void start() {
        // the dials' HTML is cached for the process; each test has a new database
        SpeedDial.m_htmlShouldBeUpdated = true;
        browser = Browser.start();
        home = Browser.current(browser);
    }

    /**
     * Builds a new helper and list on every call, so each result shows the rows as stored at that
     * moment; the tests expect a newly added dial to come last (index 7 after the seven defaults).
     */
    private ArrayList<SpeedDialData> dials() {
        return new SpeedDialDatabaseHelper(browser).getSpeedDialDataList(browser);
    }

    /** The "+" tile calls window.android.addExsoulSpeedDial(); returns the dialog. */
    private SpeedDialDialog addTile() {
        ((WebPage$JavaScriptAdapter) shadowOf(home).getJavascriptInterface("android")).addExsoulSpeedDial();
        // Lets the work the bridge call queued on the main looper run, so the dialog it opens is
        // showing before getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        return (SpeedDialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Text goes in exactly as given, with no trimming and no scheme added, so inputs like " " or
     * "mine.example" reach the dialog's own checks unchanged.
     */
    private static void fill(SpeedDialDialog dialog, String name, String address) {
        dialog.m_nameEditText.setText(name);
        dialog.m_urlEditText.setText(address);
        dialog.findViewById(R.id.speed_dial_dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Expects the latest dialog to be an AlertDialog; if the last fill left the SpeedDialDialog on
     * top instead, the cast throws ClassCastException.
     */
    private String alert() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void theHomePageShowsTheDialsAndTheAddTileStoresANewOne() throws Exception {
        // The last script run on the home page writes the dials' HTML into the element with id
        // "dials"; tile links carry the target as "&url=", and the add tile calls the bridge.
        String js = shadowOf(home).getLastEvaluatedJavascript();
        assertTrue(js.startsWith("javascript:document.getElementById('dials').innerHTML='"));
        assertTrue(js.contains("&url=http://www.youtube.com/\""));
        assertTrue(js.contains("window.android.addExsoulSpeedDial()"));
        // a page's script reaches the bridge's method only when it is marked for scripts
        assertTrue(WebPage$JavaScriptAdapter.class.getMethod("addExsoulSpeedDial").isAnnotationPresent(android.webkit.JavascriptInterface.class));

        fill(addTile(), "Mine", "mine.example");
        assertEquals(8, dials().size());
        assertEquals("http://mine.example", SpeedDial.getUrlWithoutExsoulTag(dials().get(7).m_url));
        // The page reloads once after a save so it shows the new tile; a fresh activity starts
        // this count at zero.
        assertEquals(1, shadowOf(home).getReloadInvocations());
    }

    @Test
    public void emptyOrBadFieldsAndATwentyFifthDialAreRefused() {
        // A name made of one space is refused as empty, so the name check ignores whitespace.
        fill(addTile(), " ", "mine.example");
        assertEquals(browser.getString(R.string.error_name_empty), alert());
        fill(addTile(), "Mine", "");
        assertEquals(browser.getString(R.string.error_location_empty), alert());
        // Text containing spaces is not taken as an address, although a missing scheme on its own
        // is accepted.
        fill(addTile(), "Mine", "not an address");
        assertEquals(browser.getString(R.string.error_location), alert());
        // None of the three refused inputs was stored; only the seven defaults remain.
        assertEquals(7, dials().size());

        // Adds rows through the helper until there are 24; i runs from 7 to 23, which adds 17
        // rows.
        for (int i = dials().size(); i < 24; i++)
            new SpeedDialDatabaseHelper(browser).addSpeedDial("Dial " + i, SpeedDial.DEFAULT_THUMBNAIL_FILE, "http://d" + i + ".example/");
        fill(addTile(), "One more", "more.example");
        // With 24 dials stored, a 25th is refused with the maximum-count alert, and the count
        // stays at 24.
        assertEquals(browser.getString(R.string.speed_dial_max_count), alert());
        assertEquals(24, dials().size());
    }

    @Test
    public void aDialsMenuEditsDeletesAndOpensIt() {
        // The first default dial's tagged URL, which is what the page's link lookup reports back
        // below.
        String google = dials().get(0).m_url;
        ShadowWebView shadow = shadowOf(home);
        String[] items = { browser.getString(R.string.speed_dial_edit), browser.getString(R.string.speed_dial_delete),
                browser.getString(R.string.open_in_background) };
        for (String title : items) {
            // Each round long-presses the first tile's image to open its menu and picks one item;
            // the image URL is the Google tile's thumbnail asset.
            Browser.pick(Browser.longPress(home, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "file:///android_asset/speed_dial_google.png"), title);
            // the page answers the script that looks up the tile's link
            shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + google + "\"");
            ShadowLooper.idleMainLooper();
            if (title.equals(items[0])) {
                // Editing keeps the dial in place: after the rename it is still at index 0.
                fill((SpeedDialDialog) ShadowDialog.getLatestDialog(), "Search", "http://www.google.com/");
                assertEquals("Search", dials().get(0).m_title);
            } else if (title.equals(items[1])) {
                ((SpeedDialDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.speed_dial_dialog_button_ok).performClick();
                // Confirming the delete dialog removes one of the seven dials.
                assertEquals(6, dials().size());
            }
        }
        // opening a dial's tagged address loads the real one
        assertEquals(2, browser.getWebPage().getTabCount());
        // Only the "open in background" pick adds a tab, so tab 2 is the one it opened.
        WebView tab = Browser.tab(browser, 2);
        // True means the client handles the tagged address itself instead of letting the WebView
        // load it; it then requests the untagged URL, which is checked next.
        assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, google));
        assertEquals("http://www.google.com/", Browser.requested(tab));
    }

    @Test
    public void aNewDialsPictureIsTakenWhenItsPageIsDrawnAndThenShown() throws Exception {
        // A query with two parameters checks that "&" survives tagging, HTML escaping and the link
        // the page opens.
        fill(addTile(), "Mine", "http://mine.example/?a=1&b=2");
        String tagged = dials().get(7).m_url;
        Browser.shown(browser, home);

        // the home page's HTML holds the address as "&amp;"; the link the page opens holds "&"
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, tagged.replace("&amp;", "&")));
        assertEquals("http://mine.example/?a=1&b=2", Browser.requested(home));
        // The page is reported as loaded before the new-picture callback fires; after that
        // sequence the thumbnail is expected to be saved.
        Browser.loaded(browser, home);
        ((ShadowPageWebView) Shadow.extract(home)).getPictureListener().onNewPicture(home, null);
        // The thumbnail is written asynchronously, so this polls up to 60 times, 100 ms apart
        // (about 6 s), idling the looper each time until the path is no longer the default
        // thumbnail.
        for (int i = 0; i < 60 && dials().get(7).m_imagePath.equals(SpeedDial.DEFAULT_THUMBNAIL_FILE); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        String thumbnail = dials().get(7).m_imagePath;
        String saved = SpeedDial.getImagePathFromId(browser, SpeedDial.getIdFromUrlWithTag(tagged));
        assertEquals("file:///" + saved, thumbnail);
        assertTrue(new java.io.File(saved).length() > 0);
        // The regenerated dial HTML now points at the saved picture.
        assertTrue(SpeedDial.getInsertDialsJavaScript(browser).contains(thumbnail));
    }
}
