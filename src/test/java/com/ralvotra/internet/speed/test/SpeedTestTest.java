/*
 * Robolectric tests that press Start on MainActivity and follow both transfers to their end: one
 * through SpeedTestServer, which must yield nonzero speeds, full progress bars and one saved row,
 * and one through a proxy port that nothing listens on, where the timed cut-offs must set both
 * speeds to 0.0 Mbps and still save one row.
 */
package com.ralvotra.internet.speed.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import server.SpeedTestServer;

/** Start on the main screen, with the speed-test hosts served by the stand-in through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // The unreachable-host test starts no server, so this field can stay null.
        if (server != null)
            server.stop(0);
        // The proxy settings are JVM-wide, so they are cleared to keep later tests from using a
        // closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until a message from the transfer thread has come and been handled. */
    private static void awaitMessage() throws InterruptedException {
        // Waits at most 500 times 10 ms, about 5 s, for the transfer thread to post something, and
        // goes on even if nothing came.
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        shadowOf(getMainLooper()).idle();
    }

    private static String today() {
        // The saved row's date must match this pattern exactly, in the default locale.
        return new SimpleDateFormat("dd MMM, yyyy").format(new Date());
    }

    @Test
    public void startMeasuresBothSpeedsAndSavesOneRow() throws Exception {
        // Port 0 lets the server take any free port, which is read back for the proxy setting.
        server = SpeedTestServer.start(0);
        useProxy(server.getAddress().getPort());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView txtDownload = activity.findViewById(R.id.txtStatus);
        TextView txtUpload = activity.findViewById(R.id.txtStatusUpload);

        activity.findViewById(R.id.btnStart).performClick();
        // Waits until the upload text shows a speed in Mbps, giving up after 3000 waits.
        for (int i = 0; i < 3000 && !txtUpload.getText().toString().endsWith("Mbps"); i++)
            awaitMessage();

        String down = txtDownload.getText().toString(), up = txtUpload.getText().toString();
        // A speed needs one or two decimals and must not start with 0.0, the value the cut-off
        // path writes.
        assertTrue(down, down.matches("\\d+\\.\\d{1,2} Mbps") && !down.startsWith("0.0 "));
        assertTrue(up, up.matches("\\d+\\.\\d{1,2} Mbps") && !up.startsWith("0.0 "));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressDownload)).getProgress());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressUpload)).getProgress());

        // The cut-offs come later in a run that has ended: they change nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(down, txtDownload.getText().toString());
        List<WifiHistory> rows = new Database(activity).getHistory();
        assertEquals(1, rows.size());
        assertEquals(today(), rows.get(0).getDt_date());
        assertEquals(down, rows.get(0).getDownSpeed());
        assertEquals(up, rows.get(0).getUpSpeed());
    }

    @Test
    public void unreachableHostsAreCutOffAndSavedAsZero() throws Exception {
        int closedPort;
        // The port is bound only to get a free number and is closed at once, so connections to it
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useProxy(closedPort);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView txtDownload = activity.findViewById(R.id.txtStatus);
        TextView txtUpload = activity.findViewById(R.id.txtStatusUpload);

        activity.findViewById(R.id.btnStart).performClick();
        awaitMessage();
        assertEquals("Download", txtDownload.getText().toString());

        // Advancing the looper clock 10 s fires the download cut-off, which sets 0.0 Mbps and lets
        // the upload begin.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("0.0 Mbps", txtDownload.getText().toString());
        awaitMessage();
        assertEquals("Upload", txtUpload.getText().toString());

        // Another 12 s is enough for the upload cut-off to fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("0.0 Mbps", txtUpload.getText().toString());
        List<WifiHistory> rows = new Database(activity).getHistory();
        assertEquals(1, rows.size());
        assertEquals("0.0 Mbps", rows.get(0).getDownSpeed());
        assertEquals("0.0 Mbps", rows.get(0).getUpSpeed());
    }
}
