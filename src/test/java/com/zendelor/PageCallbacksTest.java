/*
 * Tests call the WebViewClient and WebChromeClient that the browser installed on its current page
 * view, using hand-built arguments, and check the effects. Those effects show up in the header,
 * the footer, the history database, dialogs, started activities and the WebPage speed-dial state.
 * open() gives each test a started activity with a loaded page, and chrome() and client() read the
 * clients back from that view's shadow, so open() must run first. Dialog answers are given by
 * clicking AlertDialog buttons and running the main looper. The history row is awaited by polling,
 * because it may not be written at once.
 */
package com.zendelor;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the page's WebViewClient and WebChromeClient calls do, and the speed-dial status steps. */
@RunWith(RobolectricTestRunner.class)
public class PageCallbacksTest {
    /**
     * Set by open() and shared by the helpers below.
     */
    private ExsoulActivity activity;
    private WebView view;

    private WebChromeClient chrome() {
        // Returns the client the browser set on the view, not a new one.
        return shadowOf(view).getWebChromeClient();
    }

    private WebViewClient client() {
        return shadowOf(view).getWebViewClient();
    }

    private void open() {
        activity = Browser.start();
        view = Browser.current(activity);
        // A real address, so later title callbacks have a URL to store with the title.
        view.loadUrl("http://example.com/");
        Browser.loaded(activity, view);
    }

    /** The loading bar along the top of the window (HeaderMenu). */
    private ProgressBar loadingBar() {
        // The bar is recognised as the ProgressBar that shares the page view's parent.
        for (ProgressBar bar : Browser.all(activity.getWindow().getDecorView(), ProgressBar.class))
            if (bar.getParent() == view.getParent())
                return bar;
        throw new AssertionError("no loading bar");
    }

    @Test
    public void progressFaviconAndTitleReachTheHeaderFooterAndHistory() throws Exception {
        open();
        // onPageStarted comes before progress, so the footer reload button has switched to its
        // stop image.
        client().onPageStarted(view, "http://example.com/next", null);
        chrome().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, loadingBar().getVisibility());
        assertEquals(40, loadingBar().getProgress());
        assertEquals(R.drawable.footer_stop, Browser.image(activity.m_footerMenu.m_reloadButton));

        Bitmap favicon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        chrome().onReceivedIcon(view, favicon);
        // Index 1 is the first and only tab, since tab indices start at 1.
        WebPageHeader header = (WebPageHeader) activity.getWebPage().m_webPageHeaderList.get(1);
        // The favicon is the second ImageView in the header layout.
        ImageView faviconView = Browser.all(header.getWebPageHeaderLayout(), ImageView.class).get(1);
        assertSame(favicon, ((android.graphics.drawable.BitmapDrawable) faviconView.getDrawable()).getBitmap());

        // Progress 100 hides the bar and restores the reload image.
        chrome().onProgressChanged(view, 100);
        assertEquals(View.GONE, loadingBar().getVisibility());
        assertEquals(R.drawable.footer_reload, Browser.image(activity.m_footerMenu.m_reloadButton));

        // A received title is saved to history with the current URL. The loop then checks up to 50
        // times at 100 ms, about five seconds, opening and closing a readable database each round,
        // and stops once a row appears.
        chrome().onReceivedTitle(view, "Example");
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper(activity);
        int rows = 0;
        for (int i = 0; i < 50 && rows == 0; i++) {
            Thread.sleep(100);
            SQLiteDatabase db = helper.getReadableDatabase();
            // Counts rows with this title and URL, so the expected 1 also rules out a duplicate
            // row.
            rows = helper.getHistoryCnt(db, "Example", "http://example.com/");
            db.close();
        }
        assertEquals(1, rows);
        assertEquals("Example", activity.getWebPage().getCurrentTitleToSave());

        // a view that is no tab changes nothing
        WebView stray = new WebView(activity);
        chrome().onReceivedIcon(stray, favicon);
        chrome().onReceivedTitle(stray, "Stray");
        assertEquals("Example", activity.getWebPage().getCurrentTitleToSave());
    }

    @Test
    public void aProtectedPageAsksForTheLoginAndPassesItOn() {
        open();
        final List<String> given = new ArrayList<String>();
        // Records, in order, the name and password that proceed receives.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given.add(username);
                given.add(password);
            }
        };
        // Shows a login dialog whose authname and authpassword fields feed proceed when the
        // positive button is clicked.
        client().onReceivedHttpAuthRequest(view, handler, "example.com", "realm");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.authname)).setText("user");
        ((EditText) dialog.findViewById(R.id.authpassword)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("user", given.get(0));
        assertEquals("secret", given.get(1));
    }

    @Test
    public void aLocationRequestIsAnsweredByTheUser() {
        open();
        // Records the allow flag of each answer, in the order given.
        final List<Boolean> answers = new ArrayList<Boolean>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(allow);
            }
        };
        // Two prompts are answered in turn, each in a new dialog, so getLatestDialog always picks
        // the one just shown.
        chrome().onGeolocationPermissionsShowPrompt("http://example.com", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome().onGeolocationPermissionsShowPrompt("http://example.com", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(answers.get(0));
        assertTrue(answers.get(1));
    }

    @Test
    public void aFullScreenVideoIsHeldOverTheWindowUntilItEnds() {
        open();
        View video = new View(activity);
        final List<Boolean> hidden = new ArrayList<Boolean>();
        // The video is wrapped in a FullscreenHolder that is added directly to the decor view,
        // above the page.
        chrome().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden.add(true);
            }
        });
        assertTrue(video.getParent() instanceof FullscreenHolder);
        assertSame(activity.getWindow().getDecorView(), ((View) video.getParent()).getParent());
        // Action 0 is ACTION_DOWN. The holder returns true, consuming touches so they do not reach
        // the page underneath.
        assertTrue(((View) video.getParent()).onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 0, 0, 0)));

        // Hiding detaches the holder from the decor view, calls the callback once and clears the
        // stored custom view.
        chrome().onHideCustomView();
        // The video stays inside the holder, but the holder itself no longer has a parent.
        assertNull(video.getParent().getParent());
        assertEquals(1, hidden.size());
        assertNull(activity.getWebPage().getWebChromeClient().getCustomView());
    }

    @Test
    public void anUploadFieldGetsTheChosenFile() {
        open();
        final List<Uri> chosen = new ArrayList<Uri>();
        // openFileChooser starts a picker for a result, and the chosen file arrives later through
        // the activity's result handling.
        activity.getWebPage().getWebChromeClient().openFileChooser(new ValueCallback<Uri>() {
            public void onReceiveValue(Uri value) {
                chosen.add(value);
            }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Utility.REQUEST_FILE_UPLOAD, chooser.requestCode);
        // Feeding an OK result back makes the activity pass its data Uri to the waiting callback.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/1")));
        assertEquals(Uri.parse("content://files/1"), chosen.get(0));
    }

    @Test
    public void mailPhoneAndStoreLinksGoToOtherApps() {
        open();
        // True means the WebView does not load the link; the activity starts an intent whose data
        // is the same address.
        assertTrue(client().shouldOverrideUrlLoading(view, "mailto:someone@example.com"));
        assertEquals("mailto:someone@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client().shouldOverrideUrlLoading(view, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());

        // no store app: an alert, and the page handles the link
        assertFalse(client().shouldOverrideUrlLoading(view, "market://details?id=a.b"));
        assertEquals(activity.getString(R.string.dialog_title_market_int),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // Registers an activity with a VIEW filter for the market scheme, so intent resolution now
        // finds it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        ComponentName store = new ComponentName("com.store", "com.store.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertTrue(client().shouldOverrideUrlLoading(view, "market://details?id=a.b"));
        assertEquals("market://details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());

        // no mail app: the link is dropped
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(view, "mailto:someone@example.com"));
    }

    @Test
    public void onlyAnOpenedSpeedDialPageIsReadyForItsPicture() {
        open();
        WebPage page = activity.getWebPage();
        // For tab 1, SHOULD_OVER_RIDE_URL records the URL. The following STARTED, repeated
        // STARTED, FINISHED and ON_NEW_PIC steps must end ready to draw, with the URL kept.
        page.updateSpeedDialUrlAndStatus(1, "http://dial.example/", WebPage.STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL);
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_STARTED);
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_STARTED);
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_FINISHED);
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_ON_NEW_PIC);
        assertTrue(page.isSpeedDialDrawOK(1));
        assertEquals("http://dial.example/", page.getSpeedDialUrl(1));

        // ON_NEW_PIC during DRAWING leaves the tab in the drawing state instead of making it ready
        // again.
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_DRAWING);
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_ON_NEW_PIC);
        assertTrue(page.isSpeedDialDrawing(1));

        // a page that was not opened from a dial
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_NA);
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_STARTED);
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_FINISHED);
        page.updateSpeedDialUrlAndStatus(1, "", WebPage.STATUS_SPEED_DIAL_ON_NEW_PIC);
        assertFalse(page.isSpeedDialDrawOK(1));
        assertEquals("", page.getSpeedDialUrl(1));
    }
}
