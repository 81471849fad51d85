/*
 * Checks how the browser behaves when the back key ends browsing, how it handles intents sent from
 * other apps, and that the licence broadcast changes nothing. The exit test reads the stored
 * preferences and counts the history database rows, then starts a second browser to show the
 * stored choices apply without asking again. The intent test follows the tab count and the
 * requested URL as each new intent arrives. The licence test checks the activity flag, the
 * preference, toasts and sent broadcasts.
 */
package com.zendelor;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exit dialog, intents from other apps, and the licence broadcast. */
@RunWith(RobolectricTestRunner.class)
public class IntentsAndExitTest {
    /**
     * Counts the history rows that match the seeded title and URL, closing the database before
     * returning.
     */
    private static int historyRows(ExsoulActivity activity) {
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = helper.getHistoryCnt(db, "Example", "http://example.com/");
        db.close();
        return count;
    }

    @Test
    public void backOnTheLastPageAsksAndStoresTheExitChoices() {
        ExsoulActivity activity = Browser.start();
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addHistory(db, "Example", "http://example.com/", "2026/01/01 10:00:00");
        db.close();

        // Pressing back on the only page opens the exit dialog, since there is no earlier page to
        // go back to.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.exit_dlg_clear_cache_chbx)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.exit_dlg_confirm_chbx)).setChecked(false);
        // Both boxes are unchecked before the positive button is pressed. The defaults passed to
        // getBoolean below are the opposite of the expected values, so each assertion can only
        // pass if a value was actually stored.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(sp.getBoolean("clear_cache_on_close", true));
        assertTrue(sp.getBoolean("clear_history_on_close", false));
        assertFalse(sp.getBoolean("confirm_clear_history_on_close", true));
        // Besides storing the choices, exiting finishes the activity and empties the history,
        // which leaves no matching rows.
        assertTrue(activity.isFinishing());
        assertEquals(0, historyRows(activity));

        // no longer asked: the stored choices apply at once
        activity = Browser.start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressesAndSearchesFromOtherAppsOpenInNewTabs() {
        // A cold start with a VIEW intent loads that address in the current tab.
        ExsoulActivity activity = Browser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://cold.example/")));
        assertEquals("http://cold.example/", Browser.requested(Browser.current(activity)));

        // Each later intent opens a new tab: the count goes to 3 here and to 4 for the search.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://warm.example/")));
        assertEquals(3, activity.getWebPage().getTabCount());
        assertEquals("http://warm.example/", Browser.requested(Browser.current(activity)));

        activity.onNewIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "weather"));
        assertEquals(4, activity.getWebPage().getTabCount());
        // A web-search intent turns its query extra into a search-engine address that is loaded in
        // the new tab.
        assertEquals("http://www.google.com/m?q=weather", Browser.requested(Browser.current(activity)));
    }

    @Test
    public void theLicenceBroadcastChangesNothingWithoutTheKeyPackage() {
        ExsoulActivity activity = Browser.start();
        // Neither the authorize broadcast nor an intent flagged as installed may set the licence.
        // The tests check the activity flag, the stored preference (read with a true default),
        // toasts and any success broadcast.
        activity.sendBroadcast(new Intent("com.zendelor.licensekey.authorize"));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW).putExtra("license_key_installed", true));
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isLicenseInstalled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("license_key_installed", true));
        assertNull(ShadowToast.getLatestToast());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            assertFalse("com.zendelor.licensekey.authorize_success".equals(sent.getAction()));
    }
}
