// Stand-in for the stock browser's bookmark provider (content://browser/bookmarks, another program on
// a phone): the rows a test or run inserts (title, url, bookmark) in an in-memory table, queried as
// the real provider is. Register it with Robolectric.setupContentProvider(..., "browser").
package com.zendelor.stubs;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BrowserBookmarksProvider extends InMemoryProvider {
    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table bookmarks (_id integer primary key, title text, url text, bookmark integer)");
        return true;
    }

    @Override
    protected String table(Uri uri) {
        return "bookmarks";
    }
}
