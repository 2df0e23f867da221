/*
 * Stand-in for the server of elevation (HGT) files (the app downloads an area's file through
 * app.ServerConnection.download, at the address of the resource "hgt_uri_base"), which can't be
 * reached from this machine. It listens on this machine's loopback interface and answers
 * "GET .../NAME.hgt.zip" (NAME such as N49E016) with a ZIP holding NAME.hgt, a small tile it makes:
 * 11 x 11 big-endian 16-bit samples, rows from north to south, the height of a sample
 * 300 m + 10 m for each column east of the tile's west edge. Areas outside the SRTM coverage
 * (north of 60N, south of 56S) have no data: they are answered 204 (no content). Anything else is
 * answered 404.
 */
package stubs.hgt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class HgtServerStandIn implements AutoCloseable {

    /** Samples of a tile's side. */
    public static final int SIDE = 11;

    private static final Pattern NAME = Pattern.compile(".*/([NS])(\\d{2})([EW])(\\d{3})\\.hgt\\.zip");

    private final HttpServer server;

    private HgtServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in on [port] of the loopback interface. */
    public static HgtServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HgtServerStandIn standIn = new HgtServerStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** Height of the sample in [column] (0 at the tile's west edge). */
    public static int heightAt(int column) {
        return 300 + 10 * column;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher m = NAME.matcher(exchange.getRequestURI().getPath());
            if (!"GET".equals(exchange.getRequestMethod()) || !m.matches()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            int lat = Integer.parseInt(m.group(2)) * ("N".equals(m.group(1)) ? 1 : -1);
            if (lat >= 60 || lat < -56) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            byte[] zip = zip(m.group(1) + m.group(2) + m.group(3) + m.group(4) + ".hgt", tile());
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] tile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (int row = 0; row < SIDE; row++) {
                for (int col = 0; col < SIDE; col++) {
                    out.writeShort(heightAt(col));
                }
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] zip(String entry, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(data);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
