/*
 * Checks the crash path end to end. An uncaught exception on a thread of a running browser leaves
 * a BugReport file in app storage, and the next start sends it to the stub report server and
 * deletes it. The server is started and its report count taken before the first browser starts, so
 * only the new report is examined.
 */
package com.zendelor;

import com.zendelor.stubs.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A crash is written down and sent to the report server on the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void anUncaughtExceptionIsReportedOnTheNextStart() throws Exception {
        Servers.start();
        int before = Servers.reports().size();
        Browser.start();
        Thread crashing = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("crash for the report");
            }
        });
        crashing.start();
        crashing.join();
        File report = RuntimeEnvironment.getApplication().getFileStreamPath("BugReport");
        assertTrue(report.exists());

        Browser.start();
        // Sending is asynchronous, so this waits up to 100 rounds of 50 ms for the file to
        // disappear.
        for (int i = 0; i < 100 && report.exists(); i++)
            Thread.sleep(50);
        assertFalse(report.exists());
        assertEquals(before + 1, Servers.reports().size());
        Map<String, String> sent = Servers.reports().get(before);
        assertTrue(sent.get("st").startsWith("java.lang.IllegalStateException: crash for the report"));
        assertEquals("1.0", sent.get("exver"));
        assertTrue(sent.containsKey("osver") && sent.containsKey("locale"));
    }
}
