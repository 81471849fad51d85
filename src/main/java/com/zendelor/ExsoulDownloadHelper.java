/*
 * Prepares a download before anything is fetched. It reads the download directory from
 * preferences, fills a missing or generic MIME type from the URL's extension, and guesses a file
 * name. It then numbers that name until it matches no existing file in that directory. start ties
 * these steps together, builds a DownloadItem with status downloading, and hands it to a
 * FileNameDialog registered with FolderChangeNotifier. The static helpers need only the activity
 * passed in; start and getUniqueFileName use the one given to the constructor.
 */
package com.zendelor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ExsoulDownloadHelper {
  private Activity m_activity;

  public ExsoulDownloadHelper(Activity activity) {
    m_activity = activity;
  }

  /**
   * Reads the "download_directory" preference, falling back to Utility.getDefaultDownloadDir(),
   * and strips one trailing slash so callers can append "/" plus a name; "/sdcard/Download/"
   * becomes "/sdcard/Download".
   */
  public static String getDownloadDir(Activity activity) {
    SharedPreferences pref;
    String dir;

    pref = PreferenceManager.getDefaultSharedPreferences(activity);
    dir = pref.getString("download_directory", Utility.getDefaultDownloadDir());

    int lastIndex = dir.lastIndexOf("/");
    if (lastIndex != -1 && lastIndex == dir.length() -1) {
      dir = dir.substring(0, dir.length() -1);
    }

    return dir;
  }

  public static String getDownloadFilePath(Activity activity, String fileName) {
    return ExsoulDownloadHelper.getDownloadDir(activity) + "/" + fileName;
  }

  /**
   * Cuts the text from the last dot onward, so "a.tar.gz" gives "a.tar"; a dot at index 0 is kept,
   * so ".bashrc" stays whole.
   */
  private static String getFileBaseName(String fileName) {
    int index = fileName.lastIndexOf('.');
    if (index != -1 && index != 0)
      fileName = fileName.substring(0, index);
    return fileName;
  }

  private static String getFileName(String url,
                                    String mimeType,
                                    String contentDisposition,
                                    boolean isImage) {
    String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);

    String suffix = Utility.getSuffix(fileName);
    // For images, any suffix other than jpeg, jpg, png or gif (compared ignoring case) gets ".jpg"
    // appended, so "view.php" becomes "view.php.jpg".
    if (isImage && !suffix.equalsIgnoreCase("jpeg") && !suffix.equalsIgnoreCase("jpg") &&
        !suffix.equalsIgnoreCase("png") && !suffix.equalsIgnoreCase("gif"))
      fileName += ".jpg";

    // fall back to the URL's hash when no name could be guessed
    if (fileName == null || fileName.length() == 0) {
      // The decimal hash can be negative, giving a name such as "-12345".
      fileName = String.valueOf(url.hashCode());
    }

    return fileName;
  }

  private static String getMimeType(String url, boolean isImage) {
    // Get the content type
    String mimeType = null;
    // The extension comes from the URL alone and is lower-cased before lookup, so "FILE.PDF" is
    // looked up as "pdf".
    String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.getDefault());
    MimeTypeMap mime = MimeTypeMap.getSingleton();
    mimeType = mime.getMimeTypeFromExtension(extension);

    // flv files are treated as video/x-flv
    if (extension != null && extension.equals("flv")) {
      mimeType = "video/x-flv";
    }

    // Other workarounds, these are plain text types that need to be added
    if (mimeType == null) {
      // The test matches by ending, so any unknown extension ending in one of these, such as
      // "abc", is also treated as text.
      if (extension.endsWith("c") || extension.endsWith("cp") ||
          extension.endsWith("cpp") || extension.endsWith("java") ||
          extension.endsWith("txt") || extension.endsWith("c++") ||
          extension.endsWith("sh") || extension.endsWith("cmake") ||
          extension.endsWith("ini") || extension.endsWith("php") ||
          extension.endsWith("perl") || extension.endsWith("py"))
        mimeType = "text/plain";
    }

    // Workaround when server and android don't know about file mime type
    if (mimeType == null) {
      if (isImage)
        mimeType = "image/jpeg";
    }

    // Returns "" rather than null because isImage and saveDownloadData call string methods on the
    // result.
    if (mimeType == null) {
      mimeType = "";
    }

    return mimeType;
  }

  // returns a file name that does not yet exist in the download directory
  private String getUniqueFileName(String fileName) {
    String filePath = getDownloadFilePath(m_activity, fileName);
    while (new File(filePath).exists()) {
      String baseName = getFileBaseName(fileName);
      String suffix = Utility.getSuffix(fileName);
      // Example: if "report.pdf" exists, base "report" has no "-digits" tail, so it tries
      // "report-1.pdf". If that exists too, base "report-1" matches with group 1 "report-" and
      // group 2 "1", so it tries "report-2.pdf", looping until a path is free.
      Pattern p = Pattern.compile("(.*-)([0-9]+)$");
      Matcher m = p.matcher(baseName);
      if (!m.matches()) {
        if (suffix.equals("")) {
          fileName = baseName + "-1";
        } else {
          fileName = baseName + "-1." + suffix;
        }
      } else {
        if (suffix.equals("")) {
          fileName = m.group(1) + String.valueOf(Long.parseLong(m.group(2)) + 1);
        } else {
          fileName = m.group(1) + String.valueOf(Long.parseLong(m.group(2)) + 1) + "." + suffix;
        }
      }
      filePath = getDownloadFilePath(m_activity, fileName);
    }

    return fileName;
  }

  /**
   * Acts as an OR: the flag stays true if already set, otherwise it becomes true only for
   * image/jpeg, image/png or image/gif, ignoring case.
   */
  private static boolean isImage(String mimeType, boolean isImage) {
    if (!isImage &&
        (mimeType.equalsIgnoreCase("image/jpeg") ||
         mimeType.equalsIgnoreCase("image/png") ||
         mimeType.equalsIgnoreCase("image/gif"))) {
      return true;
    } else {
      return isImage;
    }
  }

  /**
   * Null url, userAgent and cd become "" so later string calls and hashCode do not fail.
   */
  public void start(String url, String mimeType, String cd, boolean isImage, String userAgent) {
    if (url == null)
      url = "";
    if (userAgent == null)
      userAgent = "";

    // A generic octet-stream type is replaced too, because the guessed MIME type decides the file
    // name and whether the file is treated as an image.
    if (mimeType == null || mimeType.length() == 0 || mimeType.equals("application/octet-stream")) {
      mimeType = getMimeType(url, isImage);
    }

    if (cd == null)
      cd = "";

    // The name is guessed after the MIME type is settled, because guessFileName uses it, and is
    // made unique before the path is built from it.
    String fileName = getFileName(url, mimeType, cd, isImage);
    fileName = getUniqueFileName(fileName);

    String filePath = getDownloadFilePath(m_activity, fileName);

    isImage = isImage(mimeType, isImage);

    String date;
    // The date uses a fixed English-locale pattern, for example "2020/01/31 14:05:09", so the
    // stored text does not vary with the device language.
    date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(new
                                                                              Date());
    DownloadItem item;
    // Size and history number start at 0; ExsoulDownloadManager sets both later.
    item = new DownloadItem(ExsoulDownloadManager.STATUS_DOWNLOADING, url, fileName, filePath,
                            mimeType, cd, isImage, date, 0, 0, userAgent);
    FileNameDialog dialog = new FileNameDialog(m_activity, item);
    dialog.show();
    FolderChangeNotifier.getInstance().registerListener(dialog);
  }
}
