/*
 * Stores speed-dial entries in the SQLite table SpeedDialTable. Rows are found by the eight
 * characters at 0-based positions 12 to 19 of the tagged sdUrl. SQL substr(sdUrl,13,8) and Java
 * substring(12,20) cut that same window. Most methods open the database, run one query or one
 * statement inside a transaction, then close it. They report failure as false, -1, null or an
 * empty object instead of throwing. The two getSpeedDialCnt methods use a database the caller
 * opened and leave it open, so they must run before the caller closes it.
 */
package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Locale;

public class SpeedDialDatabaseHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so version 1 is the only schema handled.
     */
    private final static String DB_NAME = "jelly_speed_dial_db";
    private final static int    DB_VER	= 1;

    public SpeedDialDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // onCreate runs only when the database file is first created, and builds the single table.
        db.execSQL(getOnCreateString());
        db.setLocale(Locale.getDefault());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int prev, int latest){

    }

    /**
     * Inserts a new entry under a fresh random id. Returns false with nothing written when a row
     * already has that id window, when the database can't be opened, or when the insert fails. The
     * address itself is not compared with existing rows.
     */
    public boolean addSpeedDial(String speedDialName,
                                String speedDialImage,
                                String addUrl){
        boolean returnFlg = false;

        SQLiteDatabase db;
        try{
            db = this.getWritableDatabase();
        }catch(Exception e){
            return false;
        }

        String idUrl = SpeedDial.getUrlWithExsoulTag(addUrl);
        if(getSpeedDialCnt(db, idUrl)==0){
            ContentValues cv = new ContentValues();
            cv.put("sdTitle", speedDialName);
            cv.put("sdImagePath", speedDialImage);
            cv.put("sdUrl", idUrl);


            db.beginTransaction();
            try{
                // insert returns -1 on failure; throwing sends that case into the catch, which
                // ends the transaction without success and returns false.
                if(db.insert("SpeedDialTable", null, cv) == -1){
                    throw new SQLException("insert failed");
                }
                db.setTransactionSuccessful();
            }catch(Exception e){
                db.endTransaction();
                db.close();
                return false;
            }

            db.endTransaction();
            db.close();
            returnFlg = true;
        }else{
            db.close();
        }

        return returnFlg;

    }

    /**
     * Unlike the other methods, this one matches the whole stored sdUrl exactly after tagging url;
     * an untagged url is first given a new random id. Returns true whenever the update runs
     * without throwing, even if no row changed.
     */
    public boolean updateImagePath(String imagePath, String url){
        boolean returnFlg = true;

        SQLiteDatabase db;
        try{
            db = this.getWritableDatabase();
        }catch(Exception e){
            return false;
        }

        url = SpeedDial.getUrlWithExsoulTag(url);
        if(!imagePath.startsWith("file:///")){
            imagePath ="file:///" + imagePath;
        }

        ContentValues cv = new ContentValues();
        cv.put("sdImagePath"	, imagePath);

        db.beginTransaction();
        try{
            db.update("SpeedDialTable", cv, "sdUrl = ?",
                              new String[]{url});
            db.setTransactionSuccessful();

        }catch(Exception e){
            db.endTransaction();
            db.close();
            return false;
        }

        db.endTransaction();
        db.close();

        return returnFlg;
    }


    /**
     * Updates the row whose id window matches insertBeforeUrl. It inserts instead when no row has
     * newUrl's id window, or when that count fails with -1. Inserts are refused with a dialog once
     * SPEED_DIAL_MAX_COUNT rows exist, but updates are allowed at any count. An update rewrites
     * title, image path and tagged address together.
     */
    public boolean updateSpeedDial(Activity act,
                                        String insertBeforeUrl,
                                        String speedDialName,
                                        String speedDialImage,
                                        String newUrl) {
        boolean returnFlg = false;

        SQLiteDatabase db;
        try{
            db = this.getWritableDatabase();
        }catch(Exception e){
            return false;
        }

        newUrl = SpeedDial.getUrlWithExsoulTag(newUrl);
        boolean insertFlg = false;
        if(getSpeedDialCnt(db, newUrl)<=0){
            insertFlg = true;
        }

        // The old thumbnail is kept only by an update whose tagged address is unchanged, such as a
        // title-only edit. A new row or a changed address gets DEFAULT_THUMBNAIL_FILE.
        if(insertFlg || !insertBeforeUrl.equals(newUrl)){
            speedDialImage = SpeedDial.DEFAULT_THUMBNAIL_FILE;
        }

        // When the limit is reached the user sees a dialog and false is returned.
        if(insertFlg  && getSpeedDialCnt(db)>=SpeedDial.SPEED_DIAL_MAX_COUNT){
            new AlertDialog.Builder(act)
                    .setMessage(R.string.speed_dial_max_count)
                    .setTitle(R.string.error_title)
                    .setPositiveButton(R.string.error_ok, null)
                    .show();
            db.close();

        }else{
            ContentValues cv = new ContentValues();
            cv.put("sdTitle", speedDialName);
            cv.put("sdImagePath", speedDialImage);
            cv.put("sdUrl", newUrl);

            db.beginTransaction();
            try{
                if(insertFlg){
                    db.insert("SpeedDialTable", null, cv);
                }else{
                    // insertBeforeUrl must be at least 20 characters, or substring throws and
                    // false is returned.
                    db.update("SpeedDialTable", cv, "substr(sdUrl,13,8) = ?",
                              new String[]{insertBeforeUrl.substring(12,20)});
                }
                db.setTransactionSuccessful();
            }catch(Exception e){
                db.endTransaction();
                db.close();
                return false;
            }

            db.endTransaction();
            db.close();
            returnFlg = true;
        }

        return returnFlg;
    }

    /**
     * Deletes every row in the tagged deleteUrl's id window. Returns true even when no row
     * matched, and false only when opening the database or the delete throws.
     */
    public boolean deleteSpeedDial(String deleteUrl){
        boolean returnFlg = true;

        SQLiteDatabase db;
        try{
            db = this.getWritableDatabase();
        }catch(Exception e){
            return false;
        }

        db.beginTransaction();

        deleteUrl = SpeedDial.getUrlWithExsoulTag(deleteUrl);
        try{
            db.delete("SpeedDialTable", "substr(sdUrl,13,8) = ?",
                                new String[]{deleteUrl.substring(12,20)});
            db.setTransactionSuccessful();

        }catch(Exception e){
            db.endTransaction();
            db.close();
            return false;
        }

        db.endTransaction();
        db.close();

        return returnFlg;
    }


    /**
     * Returns the first row in the tagged url's id window; url must be at least 20 characters.
     * With no match, getString throws on the empty cursor, and an object with empty fields comes
     * back, as it does on any other error.
     */
    public SpeedDialData getSpeedDial(String url){
        SpeedDialData speedDialData = new SpeedDialData();

        SQLiteDatabase db;
        try{
            db = this.getReadableDatabase();
        }catch(Exception e){
            return speedDialData;
        }


        Cursor cursor = null;

        try{
            cursor = db.query("SpeedDialTable",
                              new String[]{"sdTitle", "sdImagePath", "sdUrl",},
                              "substr(sdUrl,13,8) = ?",
                              new String[]{url.substring(12,20)},
                              null, null, null);

            cursor.moveToFirst();

            speedDialData = new SpeedDialData();
            speedDialData.m_title = cursor.getString(0);
            speedDialData.m_imagePath = cursor.getString(1);
            speedDialData.m_url   = cursor.getString(2);
            cursor.moveToNext();

            cursor.close();

        }catch(Exception e){
            if(cursor != null){
                cursor.close();
            }
            db.close();
            return speedDialData;
        }

        db.close();
        return speedDialData;
    }


    /**
     * Reads at most 50 rows with no ORDER BY, so SQLite decides their order. Returns null if the
     * database can't be opened or the query throws. Rows whose image is still
     * DEFAULT_THUMBNAIL_FILE have their tagged address passed to act's web page through
     * addUrlListToDrawDial.
     */
    public ArrayList<SpeedDialData> getSpeedDialDataList(final ExsoulActivity act){

        ArrayList<SpeedDialData> sList = new ArrayList<SpeedDialData>(SpeedDial.SPEED_DIAL_MAX_COUNT);

        SQLiteDatabase db;
        try{
            db = this.getReadableDatabase();
        }catch(Exception e){
            return null;
        }

        String sql;
        sql  =" SELECT";
        sql += " sdTitle";
        sql += " ,sdImagePath";
        sql += " ,sdUrl";
        sql += " FROM SpeedDialTable limit 50;";

        Cursor cursor;

        try{
            int rc;
            cursor = db.rawQuery(sql, null);
            // The loop reads getCount() rows and moves forward after each, so it must start on the
            // first row; an empty result skips the loop.
            cursor.moveToFirst();
            rc = cursor.getCount();

            SpeedDialData sdTmpData;
            for(int i = 0; i < rc; i++){
                sdTmpData = new SpeedDialData();
                sdTmpData.m_title = cursor.getString(0);
                sdTmpData.m_imagePath = cursor.getString(1);
                sdTmpData.m_url   = cursor.getString(2);
                cursor.moveToNext();

                sList.add(sdTmpData);

                if(sdTmpData.m_imagePath.equals(SpeedDial.DEFAULT_THUMBNAIL_FILE)){
                    act.getWebPage().addUrlListToDrawDial(sdTmpData.m_url);
                }
            }
            cursor.close();
        }catch(Exception e){
            db.close();
            return null;
        }
        db.close();
        return sList;
    }

    /**
     * Counts rows up to the LIMIT of 100, so a larger table reports 100. Returns -1 for a null db
     * or a failed query. updateSpeedDial compares this count with SPEED_DIAL_MAX_COUNT.
     */
    public int getSpeedDialCnt(SQLiteDatabase db){

        if(db == null){
            return -1;
        }

        int returnCnt = -1;
        String sql;
        sql  =" SELECT";
        sql += " sdTitle";
        sql += " FROM SpeedDialTable limit 100;";

        Cursor cursor;
        try{
            cursor = db.rawQuery(sql, null);
            returnCnt = cursor.getCount();

            cursor.close();
        }catch(Exception e){
            return -1;
        }

        return returnCnt;
    }

    /**
      既にDBに同じURLの履歴が存在するかどうかをチェックする。

      @param db     SQLite オブジェクト
      @param url    対象URL
      @return       URLの履歴数
    */
    public int getSpeedDialCnt(SQLiteDatabase db, String url){

        if(db == null){
            return -1;
        }

        int returnCnt = -1;
        // The url is tagged first, so for an untagged address this counts rows sharing a new
        // random id rather than matching the address.
        String idUrl = SpeedDial.getUrlWithExsoulTag(url);

        Cursor cursor;
        try{
            // For id 00004711 the window is "0004711&": the id's last seven digits plus the "&".
            // Generated ids are below 10000000, so their first digit is always 0 and the window
            // still tells them apart.
            cursor = db.query("SpeedDialTable",
                               new String[] {"sdUrl"},
                               "substr(sdUrl,13,8) = ?",
                               new String[]{idUrl.substring(12,20)},
                                   null,
                                   null,
                                   null);
            returnCnt = cursor.getCount();
            cursor.close();
        }catch(Exception e){
            returnCnt = -1;
        }

        return returnCnt;
    }

    /**
     * Used only by onCreate. None of the queries here read the autoincrement No column.
     */
    private String getOnCreateString(){
        StringBuffer str = new StringBuffer();

        str.append("create table ");
        str.append("SpeedDialTable (");

        str.append(" No integer primary key autoincrement");
        str.append(",sdTitle text not null");
        str.append(",sdImagePath text not null");
        str.append(",sdUrl text not null");

        str.append(")");

        return str.toString();
    }

}
