/*
 * Stand-in for a WMTS server (a web map tile service, OGC WMTS 1.0.0), which can't be reached from
 * this machine. It listens on this machine's loopback interface at url() + "/wmts" and answers
 * REQUEST=GetCapabilities with a capabilities document naming the service "Stand-in WMTS", two
 * layers, "relief" (title "Relief", tiles by its ResourceURL url() + "/tile/relief/{TileMatrixSet}/
 * {TileMatrix}/{TileRow}/{TileCol}.png") and "roads" (title "Roads", tiles by GetTile only), and the
 * tile matrix set "WebMercator" in EPSG:3857 of the matrices "z0" to "z18"; tiles asked by either
 * way (REQUEST=GetTile with LAYER, TILEMATRIX, TILEROW, TILECOL) are 256 px PNGs filled with one
 * colour of the layer (see colorOf). Other requests are answered with 404.
 */
package stubs.tiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class WmtsServerStandIn implements AutoCloseable {

    private final HttpServer server;
    private final AtomicInteger tilesServed = new AtomicInteger();
    private volatile String lastTile = "";

    private WmtsServerStandIn(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Start the stand-in on a free port of the loopback interface. */
    public static WmtsServerStandIn start() throws IOException {
        return new WmtsServerStandIn(HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10));
    }

    /** Address of the service, "http://127.0.0.1:port/wmts". */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/wmts";
    }

    /** Number of tiles answered so far. */
    public int tilesServed() {
        return tilesServed.get();
    }

    /** The last tile answered: "layer/matrix/row/col". */
    public String lastTile() {
        return lastTile;
    }

    /** Colour (ARGB) of the tiles of [layer]. */
    public static int colorOf(String layer) {
        return 0xFF000000 | ((layer.hashCode() * 31) & 0xFFFFFF);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String capabilities() {
        StringBuilder matrices = new StringBuilder();
        for (int z = 0; z <= 18; z++) {
            matrices.append("<TileMatrix><ows:Identifier>z").append(z).append("</ows:Identifier><ScaleDenominator>")
                    .append(559082264.0287178 / (1 << z)).append("</ScaleDenominator>")
                    .append("<TopLeftCorner>-20037508.3427892 20037508.3427892</TopLeftCorner>")
                    .append("<TileWidth>256</TileWidth><TileHeight>256</TileHeight><MatrixWidth>").append(1 << z)
                    .append("</MatrixWidth><MatrixHeight>").append(1 << z).append("</MatrixHeight></TileMatrix>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Capabilities version=\"1.0.0\" xmlns=\"http://www.opengis.net/wmts/1.0\" xmlns:ows=\"http://www.opengis.net/ows/1.1\">\n"
                + "<ows:ServiceIdentification><ows:Title>Stand-in WMTS</ows:Title><ows:ServiceType>OGC WMTS</ows:ServiceType></ows:ServiceIdentification>\n"
                + "<Contents>\n"
                + "<Layer><ows:Title>Relief</ows:Title><ows:Identifier>relief</ows:Identifier>"
                + "<Style isDefault=\"true\"><ows:Identifier>default</ows:Identifier></Style><Format>image/png</Format>"
                + "<TileMatrixSetLink><TileMatrixSet>WebMercator</TileMatrixSet></TileMatrixSetLink>"
                + "<ResourceURL format=\"image/png\" resourceType=\"tile\" template=\"" + url()
                + "/tile/relief/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png\"/></Layer>\n"
                + "<Layer><ows:Title>Roads</ows:Title><ows:Identifier>roads</ows:Identifier>"
                + "<Style isDefault=\"true\"><ows:Identifier>default</ows:Identifier></Style><Format>image/png</Format>"
                + "<TileMatrixSetLink><TileMatrixSet>WebMercator</TileMatrixSet></TileMatrixSetLink></Layer>\n"
                + "<TileMatrixSet><ows:Identifier>WebMercator</ows:Identifier>"
                + "<ows:SupportedCRS>urn:ogc:def:crs:EPSG::3857</ows:SupportedCRS>\n" + matrices + "</TileMatrixSet>\n"
                + "</Contents>\n"
                + "</Capabilities>\n";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String request = q.getOrDefault("REQUEST", "");
            String path = exchange.getRequestURI().getPath();
            String[] rest = path.startsWith("/wmts/tile/") ? path.substring(11).split("/") : new String[0];
            if (rest.length == 5 && rest[4].endsWith(".png")) {
                tile(exchange, rest[0], rest[2], rest[3], rest[4].substring(0, rest[4].length() - 4));
            } else if (!path.equals("/wmts")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (request.equalsIgnoreCase("GetCapabilities")) {
                send(exchange, 200, "text/xml", capabilities().getBytes(StandardCharsets.UTF_8));
            } else if (request.equalsIgnoreCase("GetTile") && q.containsKey("LAYER") && q.containsKey("TILEMATRIX")) {
                tile(exchange, q.get("LAYER"), q.get("TILEMATRIX"), q.getOrDefault("TILEROW", ""), q.getOrDefault("TILECOL", ""));
            } else {
                send(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void tile(HttpExchange exchange, String layer, String matrix, String row, String col) throws IOException {
        lastTile = layer + "/" + matrix + "/" + row + "/" + col;
        tilesServed.incrementAndGet();
        send(exchange, 200, "image/png", TileServerStandIn.png(256, 256, colorOf(layer)));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Parameters of a query, their names in upper case (WMTS names are case-insensitive). */
    private static Map<String, String> query(String raw) {
        Map<String, String> res = new HashMap<>();
        if (raw == null) return res;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i <= 0) continue;
            res.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8).toUpperCase(Locale.ROOT),
                    URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return res;
    }
}
