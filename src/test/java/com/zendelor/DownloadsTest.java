/*
 * Runs the browser's download flow end to end under Robolectric against a loopback HTTP server
 * that is rebuilt before each test. A download handed over through the WebView's download listener
 * opens the file-name dialog, and confirming it starts a background transfer. The tests find the
 * end of that transfer by polling the application's sent broadcasts while idling the main looper.
 * The helpers share the browser activity and the history-screen controller through fields, so
 * later steps such as opening the download history or destroying it act on the same instances. The
 * remaining tests cover deleting history rows, the folder chooser, file-name guessing and the
 * status and size texts.
 */
package com.zendelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zendelor.stubs.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a file, the download history, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Bound fresh for each test and stopped in stopServer, so no test sees another test's server
     * or port.
     */
    private HttpServer server;
    /**
     * Built from the port the server actually bound, because binding to port 0 gives a different
     * free port on each run; every download URL in the tests is this prefix plus a path.
     */
    private String base;
    /**
     * Null at the start of each test because JUnit makes a new instance per test; download()
     * starts the browser only if a test has not already done so.
     */
    private ExsoulActivity browser;
    /**
     * Kept so a test can destroy the download-history screen later and check what happens to its
     * pending work.
     */
    private ActivityController<DownloadHistory> historyScreen;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 404 with the 9-byte body "not found"; the download to "/missing.zip" relies on
        // this context to end as a failed download.
        server.createContext("/missing", exchange -> {
            // The declared length, 9, must equal the bytes written next, or the exchange would not
            // complete cleanly.
            exchange.sendResponseHeaders(404, 9);
            exchange.getResponseBody().write("not found".getBytes());
            exchange.close();
        });
        // Every other path gets a 200 answer made of zero bytes. Paths starting with "/slow" send
        // 1,000 chunks of 1,000 bytes with a 50 ms pause after each, about 50 s in all, so the
        // download is still running while a test acts on it. Other paths send 20 chunks, 20,000
        // bytes, with no pause, which is the size the tests assert.
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
            // The declared length matches the bytes the loop writes: 1000 × 1000 = 1,000,000 for
            // slow paths and 20 × 1000 = 20,000 otherwise.
            exchange.sendResponseHeaders(200, slow ? 1000000 : 20000);
            // Once the client cancels and closes the connection, writes throw; the catch swallows
            // that so the handler simply ends.
            try (OutputStream out = exchange.getResponseBody()) {
                for (int sent = 0; sent < (slow ? 1000 : 20); sent++) {
                    out.write(new byte[1000]);
                    // Flushing each chunk sends data out as it is written, so the client sees the
                    // body arrive in steps rather than all at the end.
                    out.flush();
                    if (slow)
                        Thread.sleep(50);
                }
            } catch (Exception closedByTheClient) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 does not wait for open exchanges, so a slow download still streaming is cut
        // off when the test ends.
        server.stop(0);
    }

    /** The page hands the browser a download; returns the name dialog. */
    private FileNameDialog download(String path) {
        // Reuses a browser that the test already started, so dialogs and results stay on one
        // activity.
        if (browser == null)
            browser = Browser.start();
        WebView view = Browser.current(browser);
        // Calls the registered download listener directly, as a page would. It passes user agent
        // "agent", an empty content disposition, the zip MIME type and a length of 20000. The
        // browser answers by showing a FileNameDialog, which is taken back as the latest dialog.
        shadowOf(view).getDownloadListener().onDownloadStart(base + path, "agent", "", "application/zip", 20000);
        return (FileNameDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> broadcasts() {
        // Gathers the action of every broadcast the application has sent so far in this test. The
        // list only grows, so a contains check is true once the action has been sent at any point.
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            actions.add(sent.getAction());
        return actions;
    }

    private static void waitFor(File file, boolean exists) throws Exception {
        // Polls at most 100 times at 50 ms, about 5 s, and returns quietly on timeout; callers
        // assert the file state themselves afterwards.
        for (int i = 0; i < 100 && file.exists() != exists; i++)
            Thread.sleep(50);
    }

    /** Waits until the download thread has written the final status (its last broadcast). */
    private void waitUntilFinished() throws Exception {
        // Waits up to about 5 s for the finished-list broadcast. Idling the main looper on each
        // pass lets the main-thread work that the download thread posts actually run.
        for (int i = 0; i < 100 && !broadcasts().contains(ExsoulDownloadManager.BROADCAST_LIST_FINISHED); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more idle drains work queued along with the final broadcast, such as notification
        // and list updates, before the test reads them.
        ShadowLooper.idleMainLooper();
    }

    private DownloadHistory openDownloadHistory() {
        // Opens the browser's option menu; picking its fifth entry (position 4) starts
        // DownloadHistory.
        browser.showOptionMenu();
        OptionMenu menu = (OptionMenu) ShadowDialog.getLatestDialog();
        shadowOf(Browser.find(menu.getWindow().getDecorView(), ListView.class)).performItemClick(4);
        // Robolectric does not launch started activities by itself, so the intent the browser
        // started is used to build and set up the screen. Its controller is saved in
        // historyScreen.
        historyScreen = Robolectric.buildActivity(DownloadHistory.class, shadowOf(browser).getNextStartedActivity()).setup();
        return historyScreen.get();
    }

    @Test
    public void aDownloadIsSavedInTheChosenFolderAndReported() throws Exception {
        FileNameDialog dialog = download("/files/archive.zip");
        // The dialog's name is prefilled from the last segment of the download URL's path.
        assertEquals("archive.zip", dialog.m_fileNameText.getText().toString());

        // the folder button opens the folder chooser; its pick comes back to the dialog
        File chosen = new File(Utility.getDefaultDownloadDir(), "Mine");
        // The folder must exist before the chooser lists it; the test expects it to be the first
        // row (position 0) of the default download folder.
        chosen.mkdirs();
        dialog.m_downloadDirBtn.performClick();
        // The folder button starts FolderChooser for a result from the browser activity, using
        // REQUEST_SHOW_FOLDER_CHOOSER.
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(Utility.REQUEST_SHOW_FOLDER_CHOOSER, started.requestCode);
        FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, started.intent).setup().get();
        ListView folders = (ListView) chooser.findViewById(R.id.folder_list);
        shadowOf(folders).performItemClick(0);
        chooser.findViewById(R.id.ok_btn).performClick();
        // Results are not routed back automatically under Robolectric. Feeding the chooser's
        // result code and intent to the browser is what makes the dialog's folder button show the
        // chosen path.
        shadowOf(browser).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(chosen.getPath(), dialog.m_downloadDirBtn.getText().toString());

        dialog.m_fileNameText.setText("saved.zip");
        // Losing focus runs the dialog's focus handling. Afterwards the selection starts at 9,
        // which is the length of "saved.zip", so the caret ends up after the whole name.
        dialog.m_fileNameText.getOnFocusChangeListener().onFocusChange(dialog.m_fileNameText, false);
        assertEquals(9, dialog.m_fileNameText.getSelectionStart());
        dialog.findViewById(R.id.ok_btn).performClick();
        // The OK click queues work on the main looper, so the looper is idled before waiting for
        // the finish broadcast.
        ShadowLooper.idleMainLooper();
        waitUntilFinished();

        File file = new File(chosen, "saved.zip");
        // 20,000 bytes is exactly what the server sends for a path that does not start with
        // "/slow".
        assertEquals(20000, file.length());
        assertTrue(broadcasts().contains(ExsoulDownloadManager.BROADCAST_LIST_STARTED));
        assertTrue(broadcasts().contains(ExsoulDownloadManager.BROADCAST_LIST_PROGRESS_CHANGED));
        NotificationManager notifications = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification is looked up under id 0, and its text must read as
        // completed.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(browser.getString(R.string.download_status_completed), shadowOf(notification).getContentText().toString());

        DownloadHistory history = openDownloadHistory();
        ListView list = (ListView) history.findViewById(R.id.down_his_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("saved.zip", ((TextView) row.findViewById(R.id.down_his_row_file_name)).getText().toString());
        assertEquals(browser.getString(R.string.download_status_completed), ((TextView) row.findViewById(R.id.down_his_row_status)).getText().toString());
        // 20,000 bytes is shown as "20KB", which fits a divisor of 1000 with the remainder
        // dropped; the same rule turns 1999 into "1KB" in statusAndSizeTextsFollowTheirCodes.
        assertEquals("20KB", ((TextView) row.findViewById(R.id.down_his_row_file_size)).getText().toString());

        // a tap opens the file in an app for its type
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("application/zip");
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.Main");
        shadowOf(history.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(history.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals("file://" + file.getPath(), opened.getDataString());
    }

    @Test
    public void aSavedImageEndsCompleteWithItsFileAndMediaRow() throws Exception {
        // Registers the test MediaStore provider under the "media" authority, so the image save
        // can insert a media row and the test can query it back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        browser = Browser.start();
        WebView view = Browser.current(browser);
        // Loads a page and marks it loaded, long-presses an image hit result, picks the save-image
        // entry, and then confirms the name dialog that appears.
        view.loadUrl(base + "/");
        Browser.loaded(browser, view);
        Browser.pick(Browser.longPress(view, WebView.HitTestResult.IMAGE_TYPE, base + "/picture.png"), browser.getString(R.string.save_image));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        waitUntilFinished();

        // Without a name change, the image lands in the default download folder under the URL's
        // last path segment.
        File file = new File(Utility.getDefaultDownloadDir(), "picture.png");
        assertEquals(20000, file.length());
        // The download history holds exactly one row in this test, and its status must be
        // STATUS_COMPLETE.
        Cursor row = new DownloadHistoryDatabaseHelper(browser).getReadableDatabase().rawQuery("SELECT dhStatus FROM DownloadHistoryTable", null);
        assertTrue(row.moveToFirst());
        assertEquals(ExsoulDownloadManager.STATUS_COMPLETE, row.getInt(0));
        // The media row must record both the saved file's path and the "image/png" MIME type.
        Cursor media = browser.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE }, null, null, null);
        assertTrue(media.moveToFirst());
        assertEquals(file.getPath(), media.getString(0));
        assertEquals("image/png", media.getString(1));
    }

    @Test
    public void anErrorAnswerEndsAsAFailedDownloadWithNoFile() throws Exception {
        // The server answers 404 for this path, so the download must leave no file behind and
        // record STATUS_ERROR in its history row.
        download("/missing.zip").findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        waitUntilFinished();
        assertFalse(new File(Utility.getDefaultDownloadDir(), "missing.zip").exists());
        Cursor row = new DownloadHistoryDatabaseHelper(browser).getReadableDatabase().rawQuery("SELECT dhStatus FROM DownloadHistoryTable", null);
        assertTrue(row.moveToFirst());
        assertEquals(ExsoulDownloadManager.STATUS_ERROR, row.getInt(0));
    }

    @Test
    public void anotherAppCannotStartADownload() throws Exception {
        browser = Browser.start();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        shadowOf(browser.getPackageManager()).installPackage(other);
        // The request is sent from another installed package's context, with every extra a start
        // request carries, so only the sender differs from a download the browser starts. No
        // list-started broadcast may follow.
        browser.createPackageContext("com.other", 0).sendBroadcast(new Intent(ExsoulActivity.BROADCAST_DOWNLOAD_START)
                .putExtra("url", base + "/x.zip").putExtra("file_name", "x.zip")
                .putExtra("file_path", new File(Utility.getDefaultDownloadDir(), "x.zip").getPath())
                .putExtra("mime_type", "application/zip").putExtra("cd", "").putExtra("date", "2026/01/01 10:00:00").putExtra("user_agent", ""));
        ShadowLooper.idleMainLooper();
        assertFalse(broadcasts().contains(ExsoulDownloadManager.BROADCAST_LIST_STARTED));
    }

    @Test
    public void aRunningDownloadIsCanceledFromTheList() throws Exception {
        // The slow path keeps the transfer running, about 50 s, while the history list is opened.
        FileNameDialog dialog = download("/slow.zip");
        dialog.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        DownloadHistory history = openDownloadHistory();
        ListView list = (ListView) history.findViewById(R.id.down_his_list_view);
        View row = list.getAdapter().getView(0, null, list);
        // While the download is running, its row shows the progress view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.down_his_row_progress).getVisibility());

        // The row's stop button cancels the transfer. After the finish broadcast, a freshly built
        // row shows the download_status_disking text.
        row.findViewById(R.id.down_his_row_stop_button).performClick();
        ShadowLooper.idleMainLooper();
        waitUntilFinished();
        row = list.getAdapter().getView(0, null, list);
        assertEquals(browser.getString(R.string.download_status_disking), ((TextView) row.findViewById(R.id.down_his_row_status)).getText().toString());
    }

    private static File file(String name) throws Exception {
        // Creates an empty file in the default download folder, making any missing parent folders
        // first, and returns it.
        File file = new File(Utility.getDefaultDownloadDir(), name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    /**
     * Clicks the given button, which opens a dialog holding a ListView, then clicks that list's
     * row at the given position.
     */
    private static void option(Activity activity, int button, int item) {
        activity.findViewById(button).performClick();
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf(Browser.find(menu.getWindow().getDecorView(), ListView.class)).performItemClick(item);
    }

    @Test
    public void theListDeletesRowsWithOrWithoutTheirFileAndClearsAll() throws Exception {
        browser = Browser.start();
        DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(browser);
        android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        // Seeds three empty files, each with its own history row whose date sorts after the one
        // before. Row 0 of the list is therefore c.txt, the newest.
        File[] files = { file("a.txt"), file("b.txt"), file("c.txt") };
        for (int i = 0; i < files.length; i++)
            helper.addDownloadHistory(db, files[i].getPath(), "text/plain", "", 0, 100, "http://x.example/", "2026/01/0" + (i + 1));
        db.close();
        DownloadHistory history = openDownloadHistory();
        ListView list = (ListView) history.findViewById(R.id.down_his_list_view);

        // Deleting row 0 (c.txt) without its file leaves two rows and keeps c.txt on disk.
        Browser.pick(history, list, 0, R.string.download_his_delete_dialog);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(files[2].exists());

        // Row 0 is now b.txt; deleting it together with its file removes b.txt. waitFor allows for
        // the file going away after the pick returns.
        Browser.pick(history, list, 0, R.string.download_his_delete_dialog_with_file);
        waitFor(files[1], false);
        assertFalse(files[1].exists());
        assertEquals(1, list.getAdapter().getCount());

        // Option entry 1 turns on edit mode. A row's delete button then asks with an AlertDialog,
        // and its neutral button removes the last row while keeping a.txt on disk.
        option(history, R.id.down_his_option_menu, 1);
        assertTrue(history.isEditMode());
        list.getAdapter().getView(0, null, list).findViewById(R.id.down_his_row_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(files[0].exists());

        db = helper.getWritableDatabase();
        // Adds a row back so the clear-all has something to delete.
        helper.addDownloadHistory(db, files[0].getPath(), "text/plain", "", 0, 100, "http://x.example/", "2026/01/04");
        db.close();
        // the screen is closed (or turned) while the clear-all waits behind another job
        CountDownLatch gate = new CountDownLatch(1);
        // Reads the screen's private m_execService by reflection and submits a job that blocks on
        // the latch. The clear-all picked next is queued behind it and cannot run until
        // gate.countDown().
        ReflectionHelpers.<ExecutorService>getField(history, "m_execService").submit(() -> { gate.await(); return null; });
        option(history, R.id.down_his_option_menu, 2);
        // The progress dialog shows while the clear-all is pending and must be dismissed when the
        // screen is destroyed.
        assertTrue(history.m_progressDlg.isShowing());
        historyScreen.destroy();
        assertFalse(history.m_progressDlg.isShowing());
        // Releasing the gate lets the queued clear-all run after the screen is gone. The loop
        // polls for up to about 2.5 s until the table is empty, which shows the job still
        // completes.
        gate.countDown();
        int rows = 1;
        for (int i = 0; i < 50 && rows > 0; i++) {
            Thread.sleep(50);
            rows = helper.getReadableDatabase().rawQuery("SELECT No FROM DownloadHistoryTable", null).getCount();
        }
        assertEquals(0, rows);
    }

    @Test
    public void theFolderChooserBrowsesAddsFoldersAndStoresTheDownloadFolder() throws Exception {
        browser = Browser.start();
        DownloadHistory history = openDownloadHistory();
        // Option entry 0 of the download history starts the folder chooser for a result, and the
        // chooser opens in the default download folder.
        option(history, R.id.down_his_option_menu, 0);
        ShadowActivity.IntentForResult started = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(Utility.REQUEST_SHOW_FOLDER_CHOOSER, started.requestCode);
        FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, started.intent).setup().get();
        String downloads = new File(Utility.getDefaultDownloadDir()).getPath();
        assertEquals(downloads, chooser.getCurrentDir());

        // Option entry 1 asks for a folder name; confirming "New" creates it, and it becomes the
        // list's only row.
        option(chooser, R.id.option_btn, 1);
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.folder_name)).setText("New");
        add.findViewById(R.id.ok_button).performClick();
        ListView folders = (ListView) chooser.findViewById(R.id.folder_list);
        assertEquals(1, folders.getAdapter().getCount());

        // Tapping the row enters "New" and folder_back returns to the download folder. After a
        // second back and option entry 0, the chooser is still at the download folder.
        shadowOf(folders).performItemClick(0);
        assertEquals(downloads + "/New", chooser.getCurrentDir());
        chooser.findViewById(R.id.folder_back).performClick();
        assertEquals(downloads, chooser.getCurrentDir());
        chooser.findViewById(R.id.folder_back).performClick();
        option(chooser, R.id.option_btn, 0);
        assertEquals(downloads, chooser.getCurrentDir());

        shadowOf(folders).performItemClick(0);
        // Choosing "New" and pressing OK returns its path as "result_dir" and also stores it under
        // the "download_directory" preference.
        chooser.findViewById(R.id.ok_btn).performClick();
        assertEquals(downloads + "/New", shadowOf(chooser).getResultIntent().getStringExtra("result_dir"));
        assertEquals(downloads + "/New", android.preference.PreferenceManager.getDefaultSharedPreferences(chooser)
                .getString("download_directory", null));
        // getDownloadDir reads that preference. When it holds an empty string, the empty string
        // comes back as it is rather than the default folder.
        assertEquals(downloads + "/New", ExsoulDownloadHelper.getDownloadDir(browser));
        android.preference.PreferenceManager.getDefaultSharedPreferences(chooser).edit().putString("download_directory", "").commit();
        assertEquals("", ExsoulDownloadHelper.getDownloadDir(browser));
    }

    @Test
    public void theChooserKeepsToWritableFolders() {
        browser = Browser.start();
        // Starts the chooser with a folder that does not exist; it falls back to the default
        // download folder.
        Intent intent = new Intent(browser, FolderChooser.class).putExtra("current_dir", "/no/such/folder");
        FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, intent).setup().get();
        assertEquals(new File(Utility.getDefaultDownloadDir()).getPath(), chooser.getCurrentDir());

        // Forcing the chooser onto that folder and pressing OK does not finish the chooser; it
        // shows the access error dialog instead.
        chooser.updateAll("/no/such/folder");
        chooser.findViewById(R.id.ok_btn).performClick();
        assertFalse(chooser.isFinishing());
        assertEquals(chooser.getString(R.string.access_error_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void fileNamesAreGuessedAndKeptUnique() throws Exception {
        browser = Browser.start();
        file("notes.txt");
        file("notes-1.txt");
        // notes.txt and notes-1.txt already exist, so the name taken from the URL moves on to
        // notes-2.txt. The octet-stream type is replaced by text/plain, which matches the ".txt"
        // extension.
        new ExsoulDownloadHelper(browser).start(base + "/notes.txt", "application/octet-stream", null, false, null);
        FileNameDialog dialog = (FileNameDialog) ShadowDialog.getLatestDialog();
        assertEquals("notes-2.txt", dialog.m_fileNameText.getText().toString());
        assertEquals("text/plain", dialog.m_item.getMimeType());

        // With no MIME type and the fourth argument true, ".jpg" is appended to the name taken
        // from the URL.
        new ExsoulDownloadHelper(browser).start(base + "/view.php", null, null, true, null);
        dialog = (FileNameDialog) ShadowDialog.getLatestDialog();
        assertEquals("view.php.jpg", dialog.m_fileNameText.getText().toString());

        // An "image/png" MIME type marks the item as an image even though the fourth argument is
        // false.
        new ExsoulDownloadHelper(browser).start(base + "/photo", "image/png", null, false, null);
        assertTrue(((FileNameDialog) ShadowDialog.getLatestDialog()).m_item.getIsImage());
    }

    @Test
    public void statusAndSizeTextsFollowTheirCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Status 0 shows the percentage only when it is above 0. Status -1 reads as failed, 5 as
        // canceled, and an unlisted code such as 7 gives an empty string.
        assertEquals("Downloading 42%", Utility.getDownloadStatusString(activity, 0, 42));
        assertEquals("Downloading", Utility.getDownloadStatusString(activity, 0, 0));
        assertEquals("Download failed", Utility.getDownloadStatusString(activity, -1, 0));
        assertEquals("Canceled", Utility.getDownloadStatusString(activity, 5, 0));
        assertEquals("", Utility.getDownloadStatusString(activity, 7, 0));
        // Below 1000 bytes the size is shown in B. 1999 becomes "1KB" with the remainder dropped,
        // 2,500,000 becomes "2MB", and a negative size gives "over 1GB".
        assertEquals("999B", Utility.getFileSizeString(999));
        assertEquals("1KB", Utility.getFileSizeString(1999));
        assertEquals("2MB", Utility.getFileSizeString(2500000));
        assertEquals("over 1GB", Utility.getFileSizeString(-1));
    }
}
