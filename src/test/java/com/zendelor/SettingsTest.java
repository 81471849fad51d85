/*
 * Tests reach the Settings activity as a user would. They open the browser's option menu, click
 * row 5 and build the started intent into a real activity, then change preferences and return to
 * the browser by feeding a cancelled result back. The browser takes the stored preferences in its
 * result handling, so checks on the page's WebSettings and the WebPage user settings come only
 * after returnToBrowser. browser, started and settings are all set by open() and shared by the
 * helpers, which therefore need open() first.
 */
package com.zendelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, and the browser taking its settings on return. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ExsoulActivity browser;
    private ShadowActivity.IntentForResult started;
    private Settings settings;

    private void open() {
        browser = Browser.start();
        Browser.current(browser).loadUrl("http://a.example/");
        Browser.loaded(browser, Browser.current(browser));
        browser.showOptionMenu();
        OptionMenu menu = (OptionMenu) ShadowDialog.getLatestDialog();
        shadowOf(Browser.find(menu.getWindow().getDecorView(), ListView.class)).performItemClick(5);
        started = shadowOf(browser).getNextStartedActivityForResult();
        // Building from the started intent hands Settings the current page extra, which the home
        // page dialog later offers.
        settings = Robolectric.buildActivity(Settings.class, started.intent).setup().get();
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    /** As a list's dialog does when an entry is picked. */
    private void choose(String key, String value) {
        // Calls the change listener as the list dialog would and stores the value only if the
        // listener accepts it; the summaries checked below are the listener's work.
        ListPreference list = (ListPreference) pref(key);
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value))
            list.setValue(value);
    }

    private void click(String key) {
        // Runs the main looper afterwards, so dialogs and intents posted by the click exist.
        pref(key).performClick(settings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    private void returnToBrowser() {
        settings.finish();
        // The result is RESULT_CANCELED with no data, yet the browser is still expected to take
        // the new settings.
        shadowOf(browser).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everyListShowsItsValueAndAChangeIsStoredAndTakenOnReturn() {
        open();
        // Each row holds the key, the summary before, the stored value to choose and the summary
        // after; for example, text_size stores LARGEST and shows Largest.
        String[][] lists = { { "user_agent", "Android (default)", "1", "Desktop" },
                { "search_engine", "Google", "3", "Baidu" },
                { "volume_button_action", "Change the volume", "2", "Next and previous tab" },
                { "enable_plugins2", "On", "2", "Off" },
                { "text_size", "Normal", "LARGEST", "Largest" },
                { "default_text_encoding", "Unicode (UTF-8)", "Big5", "Chinese (Big5)" } };
        for (String[] list : lists) {
            // The key is the assertion message, so a failure names the preference.
            assertEquals(list[0], list[1], pref(list[0]).getSummary().toString());
            choose(list[0], list[2]);
            assertEquals(list[0], list[3], pref(list[0]).getSummary().toString());
            // The stored string is the entry value, not its label.
            assertEquals(list[2], PreferenceManager.getDefaultSharedPreferences(settings).getString(list[0], null));
        }
        // One click turns JavaScript from its default of on to off.
        click("enable_javascript");
        assertFalse(((CheckBoxPreference) pref("enable_javascript")).isChecked());
        assertEquals("jelly://home", pref("homepage2").getSummary().toString());

        returnToBrowser();
        WebView page = Browser.current(browser);
        WebSettings web = page.getSettings();
        // Returning reloads the page exactly once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertFalse(web.getJavaScriptEnabled());
        assertEquals("Big5", web.getDefaultTextEncodingName());
        // The stored strings 3 and 2 reach the user settings as ints.
        assertEquals(3, browser.getWebPage().getUserSetting().m_searchEngine);
        assertEquals(2, browser.getWebPage().getUserSetting().m_volumeButtonAction);
    }

    @Test
    public void theHomePageDialogOffersTheSpeedDialAndTheCurrentPageAndChecksTheAddress() {
        open();
        HomepagePreference homepage = (HomepagePreference) pref("homepage2");
        homepage.showDialog(null);
        AlertDialog dialog = (AlertDialog) homepage.getDialog();
        java.util.List<Button> buttons = Browser.all(dialog.getWindow().getDecorView(), Button.class);
        // Buttons are found by their text. Current page fills the field with the page passed in
        // the intent, and speed dial fills it with the home value.
        for (Button button : buttons)
            if (button.getText().toString().equals(settings.getString(R.string.homepage_current_page)))
                button.performClick();
        assertEquals("http://a.example/", homepage.getEditText().getText().toString());
        for (Button button : buttons)
            if (button.getText().toString().equals(settings.getString(R.string.homepage_speed_dial)))
                button.performClick();
        assertEquals("jelly://home", homepage.getEditText().getText().toString());

        // An address containing a space is refused with an invalid-address alert, and the stored
        // value is unchanged.
        homepage.getEditText().setText("bad address:1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.homepage_invalid_url),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("jelly://home", homepage.getText());

        homepage.showDialog(null);
        homepage.getEditText().setText("b.example");
        ((AlertDialog) homepage.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://b.example", PreferenceManager.getDefaultSharedPreferences(settings).getString("homepage2", null));
        assertEquals("http://b.example", homepage.getSummary().toString());
    }

    @Test
    public void theDownloadFolderAndPrivacyEntriesOpenTheirScreens() {
        open();
        // The folder chooser is started for a result with save_on_finish set, and the result_dir
        // it returns becomes the summary.
        click("download_directory");
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FolderChooser.class.getName(), chooser.intent.getComponent().getClassName());
        assertTrue(chooser.intent.getBooleanExtra("save_on_finish", false));
        shadowOf(settings).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("result_dir", "/sdcard/Mine"));
        assertEquals("/sdcard/Mine", pref("download_directory").getSummary().toString());

        // The privacy entry opens an external VIEW intent for its page.
        click("privacy_policy");
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://browser-site.example/privacy-policy/", privacy.getDataString());
    }

    @Test
    public void theFiveClearActionsAreAppliedOnReturn() throws Exception {
        open();
        // A file in the app's cache directory, with its modified time one minute in the past.
        File cached = new File(browser.getFilesDir().getParentFile(), "cache/page.bin");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        cached.setLastModified(System.currentTimeMillis() - 60000);
        HistoryDatabaseHelper history = new HistoryDatabaseHelper(browser);
        SQLiteDatabase db = history.getWritableDatabase();
        history.addHistory(db, "A", "http://a.example/", "2026/01/01 10:00:00");
        db.close();
        CookieManager.getInstance().setCookie("http://a.example/", "id=1");
        // A saved HTTP auth credential, confirmed present before clearing.
        WebViewDatabase.getInstance(browser).setHttpAuthUsernamePassword("a.example", "realm", "user", "secret");
        assertTrue(WebViewDatabase.getInstance(browser).hasHttpAuthUsernamePassword());

        // Each clear entry asks for confirmation, and the positive button confirms it; the effects
        // are checked only after the return.
        for (String key : new String[] { "clear_cache", "clear_history", "clear_cookies", "clear_form_data", "clear_passwords" }) {
            click(key);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        returnToBrowser();
        // Checks up to 50 times at 50 ms while the cache file or any history row remains, running
        // the looper each round so posted work can finish.
        for (int i = 0; i < 50 && (cached.exists() || history.getReadableDatabase().rawQuery("SELECT hTitle FROM HistoryTable", null).getCount() > 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertFalse(cached.exists());
        assertEquals(0, history.getReadableDatabase().rawQuery("SELECT hTitle FROM HistoryTable", null).getCount());
        assertFalse(CookieManager.getInstance().hasCookies());
        // Form data and history are cleared through calls on the current WebView, which its shadow
        // records.
        assertTrue(shadowOf(Browser.current(browser)).wasClearFormDataCalled());
        assertFalse(WebViewDatabase.getInstance(browser).hasHttpAuthUsernamePassword());
        assertTrue(shadowOf(Browser.current(browser)).wasClearHistoryCalled());
    }
}
