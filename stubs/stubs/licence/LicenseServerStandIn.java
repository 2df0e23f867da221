/*
 * Stand-in for the licence server (LAS) that the app reaches at the address of the resource
 * "las_uri_base" (http://localhost:8181/). It always refuses: every request, whatever the licence
 * key, device or trial, is answered with the status "GL-621" (licence not valid) and no licence.
 */
package stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseServerStandIn implements AutoCloseable {

    /** Port of the address in "las_uri_base". */
    public static final int DEFAULT_PORT = 8181;

    /** Status code the stand-in answers with. */
    public static final String REFUSED_CODE = "GL-621";

    private final HttpServer server;

    private LicenseServerStandIn(HttpServer server) {
        this.server = server;
    }

    /**
     * Start the stand-in on this machine's loopback interface.
     */
    public static LicenseServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LicenseServerStandIn::refuse);
        server.start();
        return new LicenseServerStandIn(server);
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        // read and drop the request body
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) >= 0) {
                // drop
            }
        }
        byte[] body = ("{\"responseStatus\":{\"responseCode\":\"" + REFUSED_CODE + "\","
                + "\"message\":\"Licence refused\",\"time\":" + System.currentTimeMillis() + "}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Port the stand-in listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
