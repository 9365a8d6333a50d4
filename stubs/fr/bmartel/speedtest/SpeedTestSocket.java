/* Stand-in for the speed-test client library, whose served versions have another API: plain HTTP
   transfers through java.net.HttpURLConnection, so the JVM's http.proxyHost and http.proxyPort apply. */
package fr.bmartel.speedtest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedTestSocket {
    private static final int CHUNK = 64 * 1024;

    private final List<ISpeedTestListener> listeners = new CopyOnWriteArrayList<>();
    private volatile HttpURLConnection connection;
    private volatile boolean stopped, upload;
    private volatile long start, end, bytes;

    public void addSpeedTestListener(ISpeedTestListener listener) {
        listeners.add(listener);
    }

    /** GETs http://host:port + uri on the calling thread and returns when the body is read. */
    public void startDownload(String host, int port, String uri) {
        try {
            open(host, port, uri, false);
            long length = connection.getContentLengthLong();
            byte[] buffer = new byte[CHUNK];
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes += n;
                    for (ISpeedTestListener l : listeners)
                        l.onDownloadProgress(length > 0 ? 100f * bytes / length : 0, report());
                }
            }
            end = System.nanoTime();
            for (ISpeedTestListener l : listeners)
                l.onDownloadPacketsReceived(bytes, rate(), rate() / 8);
        } catch (IOException e) {
            if (!stopped)
                for (ISpeedTestListener l : listeners)
                    l.onDownloadError(SpeedTestError.CONNECTION_ERROR, e.toString());
        } finally {
            finish();
        }
    }

    /** POSTs size bytes to http://host:port + uri on the calling thread and returns on the answer. */
    public void startUpload(String host, int port, String uri, int size) {
        try {
            open(host, port, uri, true);
            connection.setFixedLengthStreamingMode(size);
            byte[] buffer = new byte[CHUNK];
            try (OutputStream out = connection.getOutputStream()) {
                while (bytes < size) {
                    int n = (int) Math.min(CHUNK, size - bytes);
                    out.write(buffer, 0, n);
                    bytes += n;
                    for (ISpeedTestListener l : listeners)
                        l.onUploadProgress(100f * bytes / size, report());
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2)
                throw new IOException("HTTP " + code);
            end = System.nanoTime();
            for (ISpeedTestListener l : listeners)
                l.onUploadPacketsReceived(bytes, rate(), rate() / 8);
        } catch (IOException e) {
            if (!stopped)
                for (ISpeedTestListener l : listeners)
                    l.onUploadError(SpeedTestError.CONNECTION_ERROR, e.toString());
        } finally {
            finish();
        }
    }

    /** The download's rate so far, or its final rate once it has ended; 0 before any byte. */
    public SpeedTestReport getLiveDownloadReport() {
        return new SpeedTestReport(upload ? 0 : rate());
    }

    /** The upload's rate so far, or its final rate once it has ended; 0 before any byte. */
    public SpeedTestReport getLiveUploadReport() {
        return new SpeedTestReport(upload ? rate() : 0);
    }

    /** Aborts the transfer under way: the running call returns at once, with no error callback. */
    public void forceStopTask() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
    }

    public void closeSocket() {
        forceStopTask();
    }

    private void open(String host, int port, String uri, boolean upload) throws IOException {
        this.upload = upload;
        stopped = false;
        bytes = end = 0;
        start = System.nanoTime();
        connection = (HttpURLConnection) new URL("http", host, port, uri).openConnection();
        connection.setRequestMethod(upload ? "POST" : "GET");
        connection.setDoOutput(upload);
    }

    private void finish() {
        if (end == 0)
            end = System.nanoTime();
        connection = null;
    }

    private SpeedTestReport report() {
        return new SpeedTestReport(rate());
    }

    /** Bits per second over the transfer, up to its end or to now. */
    private float rate() {
        long nanos = (end != 0 ? end : System.nanoTime()) - start;
        return bytes == 0 || nanos <= 0 ? 0 : bytes * 8e9f / nanos;
    }
}
