/*
 * Static helpers shared across the browser: rendering page pictures into thumbnails, file and size
 * strings, download status text, layout parameter builders, header view IDs, and a market
 * availability check. It has two pieces of static state. m_idIncrement makes each call to
 * getWebPageHeaderPartsID return new IDs. THUMBNAIL_WIDTH and THUMBNAIL_HEIGHT cache the
 * screenshot size fixed on the first createScreenshot call.
 */
package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Utility {
    /**
     * Shared across all callers, starts at 1 and grows by one for each header ID triple handed
     * out.
     */
    private static int m_idIncrement = 1;
    public final static int FP = LinearLayout.LayoutParams.FILL_PARENT;
    public final static int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

    public static final int REQUEST_SHOW_BOOKMARK = 1;
    public static final int REQUEST_SHOW_SETTING = 2;
    public static final int REQUEST_SHOW_HISTORY = 3;
    public static final int REQUEST_SHOW_DOWNLOAD_HISTORY = 4;
    public static final int REQUEST_SHOW_FOLDER_CHOOSER = 5;
    public static final int REQUEST_FILE_UPLOAD = 11;
    public final static int SEARCH_HEADER_CLEAR_ID = 150;
    public static final int SEARCH_HEADER_SEARCH_ENGINE_ID = 151;
    public static final int SEARCH_ENGINE_BUTTON_START_ID = 200;

    /**
     * A header gets each of these bases plus the counter; its favicon, reload and base IDs do not
     * collide while the counter stays below 1000.
     */
    public final static int WEB_PAGE_HEADER_FAVICON_START_ID = 1000;
    public final static int WEB_PAGE_HEADER_RELOAD_START_ID = 3000;
    public final static int WEB_PAGE_HEADER_BASE_START_ID = 4000;
    public final static int FOOTER_MENU_ID = 100;
    /**
     * Evaluates to 130 and 131.
     */
    public final static int HEADER_FAVICON_ID    = FOOTER_MENU_ID + 30;
    public final static int HEADER_RELOAD_ID     = FOOTER_MENU_ID + 31;

    public static Bitmap createScreenshot(WebView view, Context context, int w, int h) {
        Picture picture = view.capturePicture();
        if (picture == null) {
            return null;
        }
        // Only the first call sets the size; e.g. density 2 with w 100 and h 80 fixes 200x160, and
        // later w and h are ignored.
        if (THUMBNAIL_WIDTH == 0) {
            float scaleP = context.getResources().getDisplayMetrics().density;
            THUMBNAIL_WIDTH = (int) (w * scaleP);
            THUMBNAIL_HEIGHT = (int) (h * scaleP);
        }
        Bitmap bm = Bitmap.createBitmap(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        int picW = picture.getWidth();
        // A zero-width picture is drawn unscaled; otherwise the scale is twice the width ratio,
        // e.g. width 200 and picture width 800 give 0.5, so about half the picture's width fits.
        if (picW > 0) {
            float scale = (float) THUMBNAIL_WIDTH / picW;
            float sX = scale * 2.0f;
            float sY = scale * 2.0f;
            canvas.scale(sX, sY);
        }
        picture.draw(canvas);
        return bm;
    }

    /**
     * Returns false when the file is missing, deletion fails or any exception is thrown, for
     * instance from a null path.
     */
    public static boolean deleteFile(String filePath) {
        boolean isDeleted = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                isDeleted = file.delete();
            }
        } catch (Exception e) {
        }
        return isDeleted;
    }

    public static String getDefaultDownloadDir() {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Only builds the path string; the directory is not created here.
        savePath = savePath + "/JellyBrowser/Downloads";
        return savePath;
    }

    public static String getDirectoryFromFilePath(String filePath) {
        File file = new File(filePath);
        // A bare name such as "file.txt" has no parent, which yields "".
        String dir = file.getParent();

        if (dir == null) {
            dir = "";
        }
        return dir;
    }

    /**
     * Stay 0 until the first createScreenshot call.
     */
    private static int THUMBNAIL_WIDTH = 0;
    private static int THUMBNAIL_HEIGHT = 0;

    /**
     * Any status other than failed, completed, downloading and canceled gives "". Example:
     * downloading with progress 42 appends " 42%", while progress 0 adds nothing.
     */
    public static String getDownloadStatusString(Activity activity, int status, int progress) {
        String result = "";
        if (status == ExsoulDownloadManager.STATUS_ERROR) {
            result = activity.getString(R.string.download_status_failed);
        }
        else if (status == ExsoulDownloadManager.STATUS_COMPLETE) {
            result = activity.getString(R.string.download_status_completed);
        }
        else if (status == ExsoulDownloadManager.STATUS_DOWNLOADING) {
            result = activity.getString(R.string.download_status_downloading);
            StringBuilder sb = new StringBuilder(result);
            if (progress > 0) {
                sb.append(" ");
                sb.append(String.valueOf(progress));
                sb.append("%");
            }
            result = sb.toString();
        }
        else if (status == ExsoulDownloadManager.STATUS_CANCELED) {
            result = activity.getString(R.string.download_status_disking);
        }
        return result;
    }

    public static String getFileSizeString(int size) {
        String sizeStr = "";
        // Uses decimal units and integer division: 999 gives "999B", 1500 gives "1KB", 2500000
        // gives "2MB"; negatives and values of 1000000000 or more give "over 1GB".
        if (size >= 0 && size < 1000) {
            sizeStr = String.valueOf(size) + "B";
        }
        else if (size >= 1000 && size < 1000000) {
            sizeStr = String.valueOf(size / 1000) + "KB";
        }
        else if (size >= 1000000 && size < 1000000000) {
            sizeStr = String.valueOf(size / 1000000) + "MB";
        }
        else {
            sizeStr = "over 1GB";
        }
        return sizeStr;
    }

    public static int getPixel(int n) {
        float density = ExsoulActivity.DENSITY;
        // The cast truncates; e.g. 3 at density 1.5 is 4.5, which becomes 4.
        return (int) (n * density);
    }

    public static String getSuffix(String url) {
        String suffix = "";
        int lastIdx = url.lastIndexOf(".");
        if (lastIdx > 0) {
            suffix = url.substring(lastIdx + 1);
        }
        return suffix;
    }

    public static int[] getWebPageHeaderPartsID() {
        int[] ids = new int[3];

        // The first call returns 1001, 3001 and 4001, and the next call returns 1002, 3002 and
        // 4002.
        int faviconId = WEB_PAGE_HEADER_FAVICON_START_ID + m_idIncrement;
        int reloadId = WEB_PAGE_HEADER_RELOAD_START_ID + m_idIncrement;
        int base2Id = WEB_PAGE_HEADER_BASE_START_ID + m_idIncrement;

        ids[0] = faviconId;
        ids[1] = reloadId;
        ids[2] = base2Id;

        m_idIncrement++;

        return ids;
    }

    public static boolean isMarketAvailable(Activity activity, boolean openDialog) {
        boolean result = false;
        try {
            Intent marketIntent = new Intent();
            marketIntent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://search?q=foo");
            marketIntent.setData(uri);
            // True when at least one activity resolves the market search intent; any exception
            // leaves the result false.
            List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(marketIntent, 0);
            if (resolveInfo.size() > 0) {
                result = true;
            }
        }
        catch (Exception e) {
        }

        // The alert appears only when asked for and no handler was found; its OK button has no
        // listener and just closes it.
        if (openDialog && !result) {
            new AlertDialog.Builder(activity).setMessage(R.string.dialog_message_market_int).setTitle(
                    R.string.dialog_title_market_int).setPositiveButton(R.string.ok, null).show();
        }
        return result;
    }

    public static LinearLayout.LayoutParams layoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams layoutParams(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static RelativeLayout.LayoutParams layoutParamsR(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams layoutParamsR(int width, int height, int verb) {
        RelativeLayout.LayoutParams rp = layoutParamsR(width, height);
        // Adds a rule that needs no anchor, such as a parent alignment.
        rp.addRule(verb);
        return rp;
    }

    public static RelativeLayout.LayoutParams layoutParamsR(int width, int height, int verb, int anchor) {
        RelativeLayout.LayoutParams rp = layoutParamsR(width, height);
        // Adds a rule relative to another view's ID.
        rp.addRule(verb, anchor);
        return rp;
    }

    /*
    * Renders the picture into a thumbnail and saves it as PNG; returns the file path or "".
    * */
    public static String saveBmpFromUrl(Picture data, Context context, int w, int h, String id) {
        // Unlike createScreenshot, the size is computed from w, h and density on every call, and
        // the scale factor is 2.5 times the width ratio.
        String filePath = "";

        if (data == null) {
            return filePath;
        }

        Picture picture = data;
        float scaleP = context.getResources().getDisplayMetrics().density;
        int width = (int) (w * scaleP);
        int height = (int) (h * scaleP);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        int picW = picture.getWidth();
        if (picW > 0) {
            float scale = (float) width / picW;
            float sX = scale * 2.5f;
            float sY = scale * 2.5f;
            canvas.scale(sX, sY);
        }
        picture.draw(canvas);

        String savePath;
        try {
            savePath = SpeedDial.getThumbnailDir(context);
            // The target path comes from SpeedDial for this id; the thumbnail folder is created
            // first if missing.
            filePath = SpeedDial.getImagePathFromId(context, id);
            File folder = new File(savePath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value of 90 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the method returns "" even though a path was already computed.
            filePath = "";
        }
        return filePath;
    }
    public static void showSizeOverAlert(Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.dialog_message_size_over).setTitle(
                R.string.dialog_title_size_over).setPositiveButton(R.string.ok, null).show();
    }
}
