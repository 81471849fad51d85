// Stand-in for the Robolectric host (test scope): Robolectric has no WebView provider, so
// WebIconDatabase.getInstance() would throw; this shadow hands out a WebIconDatabase that does nothing.
package com.zendelor.stubs;

import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
    private static final WebIconDatabase INSTANCE = new WebIconDatabase() {
        @Override
        public void open(String path) {
        }

        @Override
        public void close() {
        }

        @Override
        public void removeAllIcons() {
        }

        // The listener is never called here, whereas Android's WebIconDatabase hands the page's
        // icon to it.
        @Override
        public void requestIconForPageUrl(String url, IconListener listener) {
        }

        @Override
        public void retainIconForPageUrl(String url) {
        }

        @Override
        public void releaseIconForPageUrl(String url) {
        }

        @Override
        public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) {
        }
    };

    @Implementation
    protected static WebIconDatabase getInstance() {
        return INSTANCE;
    }
}
