/*
 * Stand-in for a WMS server (a web map service, OGC WMS 1.3.0), which can't be reached from this
 * machine. It listens on this machine's loopback interface at url() + "/wms" and answers
 * REQUEST=GetCapabilities with a capabilities document naming the service "Stand-in WMS", its
 * GetCapabilities and GetMap operations at url() and two layers, "relief" (title "Relief") and
 * "roads" (title "Roads"), in EPSG:3857 and EPSG:4326 over the whole world, and
 * REQUEST=GetMap (LAYERS, BBOX, WIDTH, HEIGHT) with a PNG of the size asked for, filled with one
 * colour of the first layer asked for (see colorOf). Other requests are answered with 404.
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

public final class WmsServerStandIn implements AutoCloseable {

    /** The capabilities document, its operations at [url]. */
    private String capabilities() {
        String online = "<DCPType><HTTP><Get><OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\""
                + " xlink:href=\"" + url() + "?\"/></Get></HTTP></DCPType>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\">\n"
            + "<Service><Name>WMS</Name><Title>Stand-in WMS</Title><Abstract>Maps of this machine</Abstract></Service>\n"
            + "<Capability>\n"
            + "<Request><GetCapabilities><Format>text/xml</Format>" + online + "</GetCapabilities>"
            + "<GetMap><Format>image/png</Format>" + online + "</GetMap></Request>\n"
            + "<Layer><Title>Stand-in maps</Title><CRS>EPSG:3857</CRS><CRS>EPSG:4326</CRS>\n"
            + "<EX_GeographicBoundingBox><westBoundLongitude>-180</westBoundLongitude><eastBoundLongitude>180</eastBoundLongitude>"
            + "<southBoundLatitude>-85</southBoundLatitude><northBoundLatitude>85</northBoundLatitude></EX_GeographicBoundingBox>\n"
            + "<Layer queryable=\"0\"><Name>relief</Name><Title>Relief</Title></Layer>\n"
            + "<Layer queryable=\"0\"><Name>roads</Name><Title>Roads</Title></Layer>\n"
            + "</Layer>\n"
            + "</Capability>\n"
            + "</WMS_Capabilities>\n";
    }

    private final HttpServer server;
    private final AtomicInteger mapsServed = new AtomicInteger();
    private volatile String lastMapQuery = "";

    private WmsServerStandIn(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Start the stand-in on a free port of the loopback interface. */
    public static WmsServerStandIn start() throws IOException {
        return new WmsServerStandIn(HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10));
    }

    /** Address of the service, "http://127.0.0.1:port/wms". */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/wms";
    }

    /** Number of GetMap images answered so far. */
    public int mapsServed() {
        return mapsServed.get();
    }

    /** Query of the last GetMap request answered. */
    public String lastMapQuery() {
        return lastMapQuery;
    }

    /** Colour (ARGB) of the images of [layer]. */
    public static int colorOf(String layer) {
        return 0xFF000000 | (layer.hashCode() & 0xFFFFFF);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String request = q.getOrDefault("REQUEST", "");
            if (!exchange.getRequestURI().getPath().equals("/wms")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (request.equalsIgnoreCase("GetCapabilities")) {
                send(exchange, 200, "text/xml", capabilities().getBytes(StandardCharsets.UTF_8));
            } else if (request.equalsIgnoreCase("GetMap") && q.containsKey("LAYERS") && q.containsKey("BBOX")) {
                int w = Integer.parseInt(q.getOrDefault("WIDTH", "256"));
                int h = Integer.parseInt(q.getOrDefault("HEIGHT", "256"));
                String layer = q.get("LAYERS").split(",")[0];
                lastMapQuery = exchange.getRequestURI().getRawQuery();
                mapsServed.incrementAndGet();
                send(exchange, 200, "image/png", TileServerStandIn.png(w, h, colorOf(layer)));
            } else {
                send(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Parameters of a query, their names in upper case (WMS names are case-insensitive). */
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
