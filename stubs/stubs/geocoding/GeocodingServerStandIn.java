/*
 * Stand-in for the GraphHopper geocoding service (the web service the online address search asks
 * through o.GraphHopperGeocoder, at the address of the resource "gh_uri_base"), which can't be
 * reached from this machine. It listens on this machine's loopback interface and answers
 * "GET .../geocode?q=TEXT" with the places of its own small list whose name contains TEXT (case
 * ignored), in the JSON the geocoder parses ({"hits": [{"name", "city", "country", "point":
 * {"lat", "lng"}, "osm_key", "osm_value"}]}); "reverse=true" is answered with no hits. Anything
 * else is answered 404.
 */
package stubs.geocoding;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class GeocodingServerStandIn implements AutoCloseable {

    /** Its places: name, city, country, latitude, longitude, OSM key, OSM value. */
    private static final String[][] PLACES = {
            {"Old Town Square", "Prague", "Czechia", "50.0875", "14.4214", "place", "square"},
            {"Charles Bridge", "Prague", "Czechia", "50.0865", "14.4114", "highway", "footway"},
            {"Brno", "Brno", "Czechia", "49.1951", "16.6068", "place", "city"},
            {"Town Hall Square", "Tallinn", "Estonia", "59.4372", "24.7453", "place", "square"},
    };

    private final HttpServer server;

    private GeocodingServerStandIn(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Start the stand-in on [port] of the loopback interface (0 = a free one). */
    public static GeocodingServerStandIn start(int port) throws IOException {
        return new GeocodingServerStandIn(HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (!path.endsWith("/geocode") || query == null) {
                send(exchange, 404, "{}");
                return;
            }
            String text = null;
            boolean reverse = false;
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                if (key.equals("q")) text = value;
                if (key.equals("reverse")) reverse = value.equals("true");
            }
            StringBuilder hits = new StringBuilder();
            if (!reverse && text != null) {
                String wanted = text.trim().toLowerCase(Locale.ROOT);
                for (String[] p : PLACES) {
                    if (!p[0].toLowerCase(Locale.ROOT).contains(wanted)) continue;
                    if (hits.length() > 0) hits.append(',');
                    hits.append("{\"name\":\"").append(p[0]).append("\",\"city\":\"").append(p[1])
                            .append("\",\"country\":\"").append(p[2]).append("\",\"point\":{\"lat\":")
                            .append(p[3]).append(",\"lng\":").append(p[4]).append("},\"osm_key\":\"")
                            .append(p[5]).append("\",\"osm_value\":\"").append(p[6]).append("\"}");
                }
            }
            send(exchange, 200, "{\"hits\":[" + hits + "]}");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
