// Stand-in for the stock browser's bookmark provider (content://browser/bookmarks, another program on
// a phone): the rows a test or run inserts (title, url, bookmark) in an in-memory table, queried as
// the real provider is. Register it with Robolectric.setupContentProvider(..., "browser").
package com.zendelor.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BrowserBookmarksProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table bookmarks (_id integer primary key, title text, url text, bookmark integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("bookmarks", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("bookmarks", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("bookmarks", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("bookmarks", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
