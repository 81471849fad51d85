package com.zendelor;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Starting the browser. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartOpensOneTabOnTheSpeedDialAndStoresTheDefaultDials() {
        ExsoulActivity activity = Browser.start();

        assertEquals(1, activity.getWebPage().getTabCount());
        assertEquals("jelly://home", activity.getWebPage().getCurrentUrl());
        // The tab's WebView was actually asked to load the home address, not just listed with it.
        assertEquals("jelly://home", Browser.requested(Browser.tab(activity, 1)));
        SpeedDialDatabaseHelper helper = new SpeedDialDatabaseHelper(activity);
        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals(7, helper.getSpeedDialCnt(db));
        db.close();
    }

    @Test
    public void savedTabsReopenAndTheScreenStaysOnAsSet() {
        // commit writes synchronously, so the values are in place before Browser.start reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("keep_screen_on", true)
                .putString("url_tab_1", "http://one.example/").putString("url_tab_2", "http://two.example/").commit();

        ExsoulActivity activity = Browser.start();

        assertEquals(2, activity.getWebPage().getTabCount());
        assertEquals("http://one.example/", Browser.requested(Browser.tab(activity, 1)));
        assertEquals("http://two.example/", Browser.requested(Browser.tab(activity, 2)));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
