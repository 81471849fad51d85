package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SpeedDial {

    /**
     * Address of the home page; getUrlWithoutExsoulTag returns it unchanged instead of treating it
     * as a tagged address.
     */
    public final static String EXSOUL_HOME_URL = "jelly://home";
    public final static String EXSOUL_HOME_HTML_FILE = "file:///android_asset/home.html";
    /**
     * Image of the add tile that getDialsHtml appends while fewer than SPEED_DIAL_MAX_COUNT rows
     * exist.
     */
    public static final String EXSOUL_HOME_ADD_IMAGE_FILE =
                                "file:///android_asset/speed_dial_add.png";

    /**
     * Image path the helper gives to new or re-addressed entries; getSpeedDialDataList hands the
     * addresses of rows still using it to the web page for drawing.
     */
    public static final String DEFAULT_THUMBNAIL_FILE =
                                "file:///android_asset/speed_dial_default.png";

    /**
     * Limit on both inserted rows and drawn tiles: at this count the add tile is left out and the
     * helper refuses inserts with a dialog.
     */
    public final static int SPEED_DIAL_MAX_COUNT = 24;
    /**
     * Static page cached by the first getBaseHtml call and not rebuilt afterwards.
     */
    private static String m_baseHtml = "";
    /**
     * Tile markup from the last successful getDialsHtml rebuild, served while
     * m_htmlShouldBeUpdated is false.
     */
    private static String m_dialsHtml = "";
    /**
     * Starts true, so the first getDialsHtml call reads the database; set by the delete and update
     * methods and cleared only after a successful rebuild.
     */
    public static boolean m_htmlShouldBeUpdated = true;

    /**
     * Removes the entry's thumbnail file and then its row, both chosen by the id in the tagged
     * url. Returns url on success, and an empty string when the database call fails or anything
     * throws. An untagged url gets a fresh random id, and that id picks the file and row. The
     * helper reports success even when no row matched.
     */
    public static String deleteSpeedDial(Context context, String url) {
        boolean deleteFlg = false;
        //ベースHTTMLを更新する。
        m_htmlShouldBeUpdated = true;
        //DBを更新する。
        SpeedDialDatabaseHelper sqldb = new SpeedDialDatabaseHelper(context);
        try {
            //サムネイルファイル削除
            String id = SpeedDial.getIdFromUrlWithTag(url);
            // For id "00004711" this is the file t00004711.png in the thumbnail directory.
            String imagePath = SpeedDial.getImagePathFromId(context, id);
            Utility.deleteFile(imagePath);

            //DB削除
            deleteFlg = sqldb.deleteSpeedDial(url);
        } catch (Exception e) {
        }

        if (!deleteFlg) {
            url = "";
        }
        return url;
    }

    /**
     * Points the row whose stored address equals the tagged url at a new image. Returns false when
     * an exception occurs or the database can't be opened. A url that matches no row still gives
     * true.
     */
    public static boolean updateImagePath(final ExsoulActivity act,
                                          String url, String imagePath){
        boolean updateFlg = false;
        //ベースHTTMLを更新する。
        m_htmlShouldBeUpdated = true;
        //DBを更新する。
        SpeedDialDatabaseHelper sqldb = new SpeedDialDatabaseHelper(act);
        try{
            updateFlg = sqldb.updateImagePath(imagePath, url);
        }catch(Exception e){
        }

        return updateFlg;
    }


    /**
     * Edits the entry being shown and returns its new tagged address, or an empty string when
     * validation, the row limit or the database step fails. The existing id is kept, so an edit
     * does not change the thumbnail name or the row's id window. When currentSpeedDialData.m_url
     * is untagged, getIdFromUrlWithTag yields a fresh random id, and the helper inserts a row
     * unless that id is already taken.
     */
    public static String updateSpeedDial(final Activity act,
                                                String speedTitle,
                                                String urlStr,
                                                SpeedDialData currentSpeedDialData) {
        boolean updateFlg = false;
        //ベースHTTMLを更新する。
        m_htmlShouldBeUpdated = true;
        //DBを更新する。
        SpeedDialDatabaseHelper sqldb = new SpeedDialDatabaseHelper(act);
        SpeedDialData sdData = new SpeedDialData();
        String currentUrl = currentSpeedDialData.m_url; ///表示されようとしているサイトのURL（更新されていない）
        String id = SpeedDial.getIdFromUrlWithTag(currentUrl); ///現在のサイトのIDを取得してくる
        // The address is completed by getPerfectUrl and HTML-encoded here because it is later
        // pasted as is into an href and into a single-quoted JavaScript string; htmlEncode turns '
        // into &#39;.
        urlStr = TextUtils.htmlEncode(ExsoulActivity.getPerfectUrl(urlStr.trim())); ///新しく設定されたURL。まだ更新されていない。

        // Line breaks are dropped because a raw newline inside the single-quoted string built by
        // getInsertDialsJavaScript would end the JavaScript literal.
        speedTitle = TextUtils.htmlEncode(speedTitle).replace("\n", "");

        // Both checks see the encoded values; because of short-circuiting, checkLocation runs only
        // when the name passes, so at most one dialog appears.
        if (!checkName(act, speedTitle) || !checkLocation(act, urlStr)) {
            return "";
        }

        sdData.m_title = speedTitle; ///現在のサイト画像のタイトルを更新
        // The old image path is passed on, but the helper replaces it with DEFAULT_THUMBNAIL_FILE
        // when it inserts or when the tagged address changes.
        sdData.m_imagePath = currentSpeedDialData.m_imagePath; ///現在のサイト画像のURLを更新
        sdData.m_url = SpeedDial.getUrlWithExsoulTag(id, urlStr); ///現在のサイトのURLを更新。これがDB登録されるURL

        try {
            updateFlg = sqldb.updateSpeedDial(act, currentUrl,
                                                    sdData.m_title,
                                                    sdData.m_imagePath,
                                                    sdData.m_url);
        } catch(Exception e) {
        }

        // updateに失敗したときは空のstringを返す。
        if (!updateFlg){
            sdData.m_url = "";
        }
        return sdData.m_url;
    }


    /**
     * Rejects a null or whitespace-only title with an error dialog and returns false; any other
     * title passes.
     */
    public static boolean checkName(final Activity act, String speedTitle) {
        boolean retCode = false;
        if (speedTitle == null || speedTitle.trim().length() == 0) {

            new AlertDialog.Builder(act)
                    .setMessage(R.string.error_name_empty)
                    .setTitle(R.string.error_title)
                    .setPositiveButton(R.string.error_ok, null)
                    .show();

        }else{
            retCode = true;
        }

        return retCode;
    }


    /**
     * Returns false after an error dialog for a blank address or for one that ACCEPTED_URI_SCHEMA
     * does not match in full; matches() requires the whole string to fit, not just a prefix.
     */
    public static boolean checkLocation(final Activity act, String urlStr) {
        boolean retCode = false;
        if (urlStr == null || urlStr.trim().length() == 0) {

            new AlertDialog.Builder(act)
                    .setMessage(R.string.error_location_empty)
                    .setTitle(R.string.error_title)
                    .setPositiveButton(R.string.error_ok, null)
                    .show();

        } else if (urlStr.length() == 0 ||
                ExsoulActivity.ACCEPTED_URI_SCHEMA.matcher(urlStr).matches() == false) {
            new AlertDialog.Builder(act)
                    .setMessage(R.string.error_location)
                    .setTitle(R.string.error_title)
                    .setPositiveButton(R.string.error_ok, null)
                    .show();
        }else{
            retCode = true;
        }


        return retCode;
    }


    /**
     * Builds the thumbnail path from the entry id, so id "00004711" gives getThumbnailDir(context)
     * + "t00004711.png". deleteSpeedDial uses the same path to remove the file.
     */
    public static String getImagePathFromId(Context context, String id) {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(getThumbnailDir(context));
        strBuff.append("t");
        strBuff.append(id);
        strBuff.append(".png");

        return strBuff.toString();
    }


    public static String getThumbnailDir(Context context) {
        StringBuffer strBuff = new StringBuffer();
        // The directory sits under the parent of the app's files directory and ends with a slash,
        // so getImagePathFromId can append the file name directly.
        strBuff.append(context.getFilesDir().getParentFile().getPath());
        strBuff.append("/thumbnail/");
        return strBuff.toString();
    }

    /**
     * Seeds seven fixed entries. When the language is "ja" it uses the Japanese Yahoo! image and
     * address and the Japanese TechCrunch address. Each addSpeedDial call opens and closes the
     * database and gives its entry a new random id. An exception stops the remaining calls and
     * keeps the entries already added.
     */
    public static void addDefaultSpeedDialsToDB(final Activity act) {
        final SpeedDialDatabaseHelper osdb = new SpeedDialDatabaseHelper(act);
        final String imageBase = "file:///android_asset/";

        String locale = "";
        try {
            locale = act.getResources().getConfiguration().locale.getLanguage();
            if (locale != null && locale.equals("ja")) {
                osdb.addSpeedDial("Google", imageBase + "speed_dial_google.png",
                                            "http://www.google.com/");
                osdb.addSpeedDial("Yahoo!", imageBase + "speed_dial_yahoo_jp.png",
                                           "http://www.yahoo.co.jp/");
                osdb.addSpeedDial("facebook", imageBase + "speed_dial_facebook.png",
                                          "http://www.facebook.com/");
                osdb.addSpeedDial("Twitter", imageBase + "speed_dial_twitter.png",
                                         "http://www.twitter.com/");
                osdb.addSpeedDial("YouTube" , imageBase + "speed_dial_youtube.png",
                                         "http://www.youtube.com/");
                osdb.addSpeedDial("BBC", imageBase + "speed_dial_bbc.png",
                                         "http://www.bbc.co.uk/");
                osdb.addSpeedDial("TechCrunch", imageBase + "speed_dial_techcrunch.png",
                                                 "http://jp.techcrunch.com/");
            }else{
                osdb.addSpeedDial("Google", imageBase + "speed_dial_google.png",
                                            "http://www.google.com/");
                osdb.addSpeedDial("Yahoo!", imageBase + "speed_dial_yahoo.png",
                                            "http://m.yahoo.com/");
                osdb.addSpeedDial("facebook", imageBase + "speed_dial_facebook.png",
                                          "http://www.facebook.com/");
                osdb.addSpeedDial("Twitter", imageBase + "speed_dial_twitter.png",
                                          "http://www.twitter.com/");
                osdb.addSpeedDial("YouTube" , imageBase + "speed_dial_youtube.png",
                                              "http://www.youtube.com/");
                osdb.addSpeedDial("BBC", imageBase + "speed_dial_bbc.png",
                                         "http://www.bbc.co.uk/");
                osdb.addSpeedDial("TechCrunch", imageBase + "speed_dial_techcrunch.png",
                                                 "http://techcrunch.com/");
            }
        } catch (Exception e) {
        }
    }


    /**
     * Builds the static home page once and reuses it. The page holds no entries of its own, only
     * an empty #dials element that getInsertDialsJavaScript fills later and a #message element.
     * The five header bars are 20% wide each, placed at left 0%, 20%, 40%, 60% and 80%, so
     * together they span the full width.
     */
    public static String getBaseHtml() {
        // Only a null or empty cache triggers the build; m_htmlShouldBeUpdated does not affect
        // this page.
        if(m_baseHtml == null || !(m_baseHtml.length() > 0) ){
            m_baseHtml = ""
                       + "<html>"
                       + "<head>"
                       + "<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />"
                       + "<title>Home</title>"
                       + "<style type=\"text/css\">"
                       + "body{"
                       + "background: #eeeeee;"
                       + "padding: 0;"
                       + "margin: 0;"
                       + "}"
                       + ".header {"
                       + "position: relative;"
                       + "width: 100%;"
                       + "height: 6px;"
                       + "overflow:hidden;"
                       + "}"
                       + ".header_red,"
                       + ".header_blue,"
                       + ".header_green,"
                       + ".header_yellow,"
                       + ".header_purple {"
                       + "position: absolute;"
                       + "top: 0;"
                       + "width: 20%;"
                       + "height: 6px;"
                       + "}"
                       + ".header_red {"
                       + "left: 0;"
                       + "background: #FF4A21;"
                       + "}"
                       + ".header_blue {"
                       + "left: 20%;"
                       + "background: #05A8FF;"
                       + "}"
                       + ".header_green {"
                       + "left: 40%;"
                       + "background: #1EFA9E;"
                       + "}"
                       + ".header_yellow {"
                       + "left: 60%;"
                       + "background: #F5EE1D;"
                       + "}"
                       + ".header_purple {"
                       + "left: 80%;"
                       + "background: #C373DE;"
                       + "}"
                       + "div.contents{"
                       + "margin: 0.6em;"
                       + "width:100%;"
                       + "}"
                       + "div.dial_box{"
                       + "float: left;"
                       + "margin: 0px;"
                       + "margin-bottom: 10px;"
                       + "}"
                       + "p.image_box, p.title_box{"
                       + "text-align: center;"
                       + "width: 68px;"
                       + "margin: 3px;"
                       + "color: #555555;"
                       + "text-shadow: 0 1px 0 #ffffff;"
                       + "}"
                       + "p.title_box{"
                       + "font-size: 80%;"
                       + "overflow:hidden;"
                       + "}"
                       + "img.image{"
                       + "width: 68px;"
                       + "height: 68px;"
                       + "box-sizing: border-box;"
                       + "}"
                       + "img.image_border{"
                       + "border: 1px solid #888;"
                       + "}"
                       + "p.image_box_add{"
                       + "margin: 3px;"
                       + "width: 68px;"
                       + "height: 68px;"
                       + "border: 1px dotted #999;"
                       + "box-sizing: border-box;"
                       + "background: #ddd;"
                       + "}"
                       + "img.image_add{"
                       + "width: 68px;"
                       + "height: 68px;"
                       + "}"
                       + "iframe.message_iframe{"
                       + "margin-top: 30px;"
                       + "}"
                       + "</style>"
                       + "<meta name=\"viewport\" content=\"width=device-width,"
                       + "initial-scale=1.0,"
                       + "minimum-scale=1.0,"
                       + "maximum-scale=1.0,"
                       + "user-scalable=0\">"
                       + "</head>"
                       + "<body>"
                       + "<div class=\"header\">"
                       + "<div class=\"header_red\"></div>"
                       + "<div class=\"header_yellow\"></div>"
                       + "<div class=\"header_blue\"></div>"
                       + "<div class=\"header_green\"></div>"
                       + "<div class=\"header_purple\"></div>"
                       + "</div>"
                       + "<div class=\"contents\">"
                       + "<div id=\"dials\"></div>"
                       + "<div id=\"message\"></div>"
                       + "</div>"
                       + "</body>"
                       + "</html>";
        }

        return m_baseHtml;
    }

    /**
     * Fills one tile template for an entry. Link, image and title are inserted as given, so they
     * must already be HTML-encoded and free of single quotes. An empty or null url gives an empty
     * string, so such a row adds no tile.
     */
    private static String getDialBoxHtml(String url, String imagePath, String speedDialName) {
        StringBuffer str = new StringBuffer();
        int imageBorder = 0;

        if (url != null && url.length() > 0) {
            String sqlImageHtml = ""
               + "<div class=\"dial_box\">"
               + "<p class=\"image_box\"><a href=\"<<url>>\">"
               + "<img class=\"image<<imageBorder>>\" src=\"<<image>>\">"
               + "</a></p>"
               + "<p class=\"title_box\"><nobr><<title>></nobr></p>"
               + "</div>";

            // Bundled asset images are drawn without a border. Any other path, such as a stored
            // thumbnail, yields class "image image_border" and gets the 1px grey frame.
            if (imagePath != null && imagePath.startsWith("file:///android_asset")) {
                imageBorder = 0;
            } else {
                imageBorder = 1;
            }

            if (imageBorder == 0) {
                str.append(sqlImageHtml.replace("<<url>>", url)
                                       .replace("<<image>>", imagePath)
                                       .replace("<<imageBorder>>", "")
                                       .replace("<<title>>", speedDialName));
            } else {
                str.append(sqlImageHtml.replace("<<url>>", url)
                                       .replace("<<image>>", imagePath)
                                       .replace("<<imageBorder>>", " image_border")
                                       .replace("<<title>>", speedDialName));
            }
        }

        return str.toString();
    }

    /**
     * Returns the cached tile markup unless m_htmlShouldBeUpdated is set or the cache is empty;
     * otherwise it rebuilds the markup from the database. Up to SPEED_DIAL_MAX_COUNT tiles are
     * drawn, then an add tile while fewer rows exist. Three rows give three tiles plus the add
     * tile, and 24 rows give 24 tiles and no add tile. If the list is null or something throws,
     * the flag stays set and the previous markup, possibly empty, is returned.
     */
    private static String getDialsHtml(final ExsoulActivity act) {
        if (!m_htmlShouldBeUpdated &&
            (m_dialsHtml != null && m_dialsHtml.length() > 0)) {
                return m_dialsHtml;
        }

        StringBuilder dialsHtml = new StringBuilder();
        SpeedDialDatabaseHelper sdb = new SpeedDialDatabaseHelper(act);
        int recordCount = 0;
        int index = 0;

        try{
            // Reading the list also hands default-thumbnail addresses to act's web page, so that
            // happens only on a rebuild, not when the cache is served.
            ArrayList<SpeedDialData> sdDataList = sdb.getSpeedDialDataList(act);
            if (sdDataList != null) {
                recordCount = sdDataList.size();
                // The helper returns at most 50 rows, so the SPEED_DIAL_MAX_COUNT bound is what
                // limits the page to 24 tiles.
                for (index = 0; index < recordCount && index < SPEED_DIAL_MAX_COUNT; index++) {
                    SpeedDialData sdData = sdDataList.get(index);
                    String htmlStr = getDialBoxHtml(sdData.m_url,
                                                    sdData.m_imagePath,
                                                    sdData.m_title);
                    dialsHtml.append(htmlStr);
                }

                //追加ボタン用html
                if (sdDataList.size() < SPEED_DIAL_MAX_COUNT) {
                    // The add tile calls addExsoulSpeedDial on the page's window.android object.
                    // Its label comes from resources and is inserted as is.
                    final String sqlHtml=""
                       + "<div class=\"dial_box\">"
                       + "<p class=\"image_box_add\"><a href=\"javascript:void(0)\" onclick=\"window.android.addExsoulSpeedDial();\">"
                       + "<img class=\"image_add\" src=\"" + EXSOUL_HOME_ADD_IMAGE_FILE +"\">"
                       + "</a></p>"
                       + "<p class=\"title_box\">"
                       + act.getResources().getText(R.string.new_shortcut).toString()
                       + "</p>"
                       + "</div>";

                    dialsHtml.append(sqlHtml);
                }



                // The cache and the flag are written together only after the whole rebuild
                // succeeds, so a failed rebuild is tried again on the next call.
                m_dialsHtml = dialsHtml.toString();
                m_htmlShouldBeUpdated = false;
            }


        }catch(Exception e){
        }


        return m_dialsHtml;
    }


    /**
     * Wraps the tile markup in a javascript: URL that assigns it to #dials inside a single-quoted
     * string. That is why the templates use only double quotes and why updateSpeedDial
     * HTML-encodes titles and addresses before storing them.
     */
    public static String getInsertDialsJavaScript(final ExsoulActivity act) {
        return "javascript:document.getElementById(\'dials\').innerHTML=\'"
                + getDialsHtml(act) + "\';";
    }

    /**
     * Reads the eight-digit id from a tagged address. For anything else it makes a new random id
     * below 10000000, zero-padded, so generated ids always start with 0 (4711 gives "00004711").
     * Nothing is stored here, and two calls on the same untagged address return different ids.
     */
    public static String getIdFromUrlWithTag(String url) {
        String id = "";
        Pattern p = Pattern.compile("jelly://id=([0-9]{8})&url=.*");
        Matcher m = p.matcher(url);

        if (m.matches()) {
            id = m.group(1);
        } else {
            int randomInt;
            Random rnd = new Random();
            randomInt = rnd.nextInt(10000000);
            id = String.format("%1$08d", randomInt);
        }

        return id;
    }

    //タグを加えて表示前のurlを取得する
    public static String getUrlWithExsoulTag(String url) {
        int randomInt;
        if (!url.startsWith("jelly://id=")) {
            Random rnd = new Random();
            randomInt = rnd.nextInt(10000000);
            StringBuffer strBuff = new StringBuffer();
            strBuff.append("jelly://id=");
            strBuff.append(String.format("%1$08d", randomInt));
            strBuff.append("&url=");
            strBuff.append(url);
            url = strBuff.toString();
        }
        return url;
    }


    /**
     * Same tagging but with an id from the caller, which updateSpeedDial uses to keep an entry's
     * id across edits; the id is inserted without checking its length.
     */
    public static String getUrlWithExsoulTag(String id, String url) {
        if (!url.startsWith("jelly://id=")) {
            StringBuffer strBuff = new StringBuffer();
            strBuff.append("jelly://id=");
            strBuff.append(id);
            strBuff.append("&url=");
            strBuff.append(url);
            url = strBuff.toString();
        }
        return url;
    }

    /**
     * Undoes the tag. The home address is returned as is, compared case-insensitively. A tagged
     * address yields the text after "&url=", and anything else is returned unchanged.
     */
    public static String getUrlWithoutExsoulTag(String url) {
        String returnUrl="";

        if(url.equalsIgnoreCase(SpeedDial.EXSOUL_HOME_URL)){
            returnUrl = url;
        } else {
            Pattern p = Pattern.compile("jelly://id=[0-9]{8}&url=(.*)");
            Matcher m = p.matcher(url);

            if (m.matches()) {
                returnUrl = m.group(1);
            } else {
                returnUrl = url;
            }
        }
        return returnUrl;
    }

}
