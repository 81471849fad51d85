// Stand-in for a phone's media provider (content://media/external/{images,video}/media, another
// program on a phone): it keeps the rows it is given, _data included, as a device's provider does
// for an app with legacy storage. Robolectric's own refuses _data. Register it with
// Robolectric.setupContentProvider(..., "media").
package com.zendelor.stubs;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends InMemoryProvider {
    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] { "images", "video" })
            db.execSQL("create table " + table + " (_id integer primary key, title text, _display_name text,"
                    + " datetaken integer, mime_type text, _data text)");
        return true;
    }

    /** content://media/external/images/media keeps its rows in "images", .../video/media in "video". */
    @Override
    protected String table(Uri uri) {
        // The volume segment is ignored, so internal and external URIs share one table, unlike a
        // device's media provider.
        return uri.getPathSegments().get(1);
    }
}
