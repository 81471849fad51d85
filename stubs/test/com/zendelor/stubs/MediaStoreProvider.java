// Stand-in for a phone's media provider (content://media/external/{images,video}/media, another
// program on a phone): it keeps the rows it is given, _data included, as a device's provider does
// for an app with legacy storage. Robolectric's own refuses _data. Register it with
// Robolectric.setupContentProvider(..., "media").
package com.zendelor.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] { "images", "video" })
            db.execSQL("create table " + table + " (_id integer primary key, title text, _display_name text,"
                    + " datetaken integer, mime_type text, _data text)");
        return true;
    }

    /** content://media/external/images/media keeps its rows in "images", .../video/media in "video". */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
