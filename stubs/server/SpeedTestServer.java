/* Stand-in for the two speed-test hosts, which can't be reached here: an HTTP server on 127.0.0.1,
   used as the JVM's HTTP proxy (http.proxyHost / http.proxyPort), so the host names stay as given.
   A GET of /<n>Mo.dat answers n MiB; a POST is read whole, then answered 200. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeedTestServer {
    private static final Pattern FILE = Pattern.compile("/(\\d+)Mo\\.dat");

    /** Starts the server on the given port, 0 for any free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SpeedTestServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
            if ("POST".equals(exchange.getRequestMethod())) {
                in.transferTo(OutputStream.nullOutputStream());
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            Matcher m = FILE.matcher(exchange.getRequestURI().getPath());
            if (!m.matches()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long size = Long.parseLong(m.group(1)) << 20;
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[64 * 1024];
            for (long sent = 0; sent < size; sent += chunk.length)
                out.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Speed-test stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
