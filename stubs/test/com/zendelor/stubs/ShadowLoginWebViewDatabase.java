// Stand-in for the Robolectric host (test scope): Robolectric's WebViewDatabase keeps nothing, so
// clearing it can't be seen; this shadow hands out one that keeps the HTTP-auth logins saved
// through it until they are cleared. Saved form data and form passwords are not kept.
package com.zendelor.stubs;

import android.content.Context;
import android.webkit.WebViewDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(WebViewDatabase.class)
public class ShadowLoginWebViewDatabase {
    private static WebViewDatabase database;

    @Implementation
    protected static WebViewDatabase getInstance(Context context) {
        if (database == null)
            database = new LoginDatabase();
        return database;
    }

    @Resetter
    public static void reset() {
        database = null;
    }

    private static class LoginDatabase extends WebViewDatabase {
        private final Map<String, String[]> logins = new HashMap<String, String[]>();

        @Override
        public boolean hasUsernamePassword() {
            return false;
        }

        @Override
        public void clearUsernamePassword() {
        }

        @Override
        public boolean hasHttpAuthUsernamePassword() {
            return !logins.isEmpty();
        }

        @Override
        public void clearHttpAuthUsernamePassword() {
            logins.clear();
        }

        @Override
        public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
            logins.put(host + "\n" + realm, new String[] { username, password });
        }

        @Override
        public String[] getHttpAuthUsernamePassword(String host, String realm) {
            return logins.get(host + "\n" + realm);
        }

        @Override
        public boolean hasFormData() {
            return false;
        }

        @Override
        public void clearFormData() {
        }
    }
}
