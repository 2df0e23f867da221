/*
 * Stand-in for the tile servers of online maps (the web servers that the map definitions name in
 * their tile URL templates, such as "http://server/{z}/{x}/{y}.png"), which can't be reached from
 * this machine. It listens on this machine's loopback interface and answers "GET /{z}/{x}/{y}.png"
 * (any prefix before the last three parts is allowed) with a 256 x 256 PNG tile filled with one
 * colour made of the tile's address: red = x % 256, green = y % 256, blue = (z * 10) % 256, fully
 * opaque (see colorOf). Other paths are answered with 404. A map is pointed at it by its tile URL
 * template, for example url() + "/{z}/{x}/{y}.png".
 */
package stubs.tiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class TileServerStandIn implements AutoCloseable {

    /** Size of a tile in px. */
    public static final int TILE_SIZE = 256;

    private static final Pattern TILE_PATH = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png$");

    private final HttpServer server;
    private final AtomicInteger tilesServed = new AtomicInteger();

    private TileServerStandIn(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Start the stand-in on a free port of the loopback interface. */
    public static TileServerStandIn start() throws IOException {
        return start(0);
    }

    /** Start the stand-in on [port] of the loopback interface (0 = a free one). */
    public static TileServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        return new TileServerStandIn(server);
    }

    /** Address of the server, "http://127.0.0.1:port" (no slash at the end). */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Number of tiles answered so far. */
    public int tilesServed() {
        return tilesServed.get();
    }

    /** Colour (ARGB) of the tile z/x/y. */
    public static int colorOf(int z, int x, int y) {
        return 0xFF000000 | ((x % 256) << 16) | ((y % 256) << 8) | ((z * 10) % 256);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher m = TILE_PATH.matcher(exchange.getRequestURI().getPath());
            if (!"GET".equals(exchange.getRequestMethod()) || !m.matches()) {
                byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            int z = Integer.parseInt(m.group(1));
            int x = Integer.parseInt(m.group(2));
            int y = Integer.parseInt(m.group(3));
            byte[] png = png(TILE_SIZE, TILE_SIZE, colorOf(z, x, y));
            // counted before the answer, which the client may have read before this thread goes on
            tilesServed.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
        } finally {
            exchange.close();
        }
    }

    /** PNG image (8-bit RGBA) of one colour. */
    static byte[] png(int width, int height, int argb) throws IOException {
        byte[] raw = new byte[height * (1 + width * 4)];
        int i = 0;
        for (int row = 0; row < height; row++) {
            raw[i++] = 0; // filter: none
            for (int col = 0; col < width; col++) {
                raw[i++] = (byte) (argb >> 16);
                raw[i++] = (byte) (argb >> 8);
                raw[i++] = (byte) argb;
                raw[i++] = (byte) (argb >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            compressed.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 6, 0, 0, 0}); // 8 bits, RGBA, deflate, no filter set, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeInt(b, data.length);
        out.write(b.toByteArray());
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        writeInt(c, (int) crc.getValue());
        out.write(c.toByteArray());
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
