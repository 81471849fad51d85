/*
 * Runs the browser once and reports on it instead of asserting anything. It starts the local
 * servers, builds the launch intent from the url system property and starts the activity through
 * Browser.start. It then prints the tabs and the current tab's header text, and draws the whole
 * window into a PNG.
 */
package com.zendelor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zendelor.stubs.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: runs the browser as Android starts it, from the launcher, or with
 * -Durl=... from a VIEW intent, with the stand-in servers up (a crash report left by an earlier
 * run is sent), prints what the screen holds and saves target/screenshot.png.
 * Not a test: its name keeps it out of "mvn test"; run it with "mvn test -Dtest=StartBrowser".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {
    @Test
    public void start() throws Exception {
        Servers.start();
        // Empty when -Durl is not given, which selects the launcher intent; any other value
        // becomes the VIEW intent's data URI.
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ExsoulActivity activity = Browser.start(intent);
        WebPage page = activity.getWebPage();

        System.out.println("tabs: " + page.getTabCount() + ", current: " + page.getCurrentIndex());
        // Tabs are numbered from 1 and m_urlList is indexed by tab number, so index 0 is never
        // printed.
        for (int i = 1; i <= page.getTabCount(); i++)
            System.out.println("tab " + i + ": " + page.m_urlList.get(i));
        WebPageHeader header = (WebPageHeader) page.m_webPageHeaderList.get(page.getCurrentIndex());
        TextView urlText = Browser.find(header.getWebPageHeaderLayout(), TextView.class);
        System.out.println("header text: \"" + urlText.getText() + "\" (hint \"" + urlText.getHint() + "\")");

        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view was never laid out and has a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist (as it does
        // under Maven), or FileOutputStream throws.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
