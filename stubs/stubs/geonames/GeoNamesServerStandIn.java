/*
 * Stand-in for the GeoNames web service (the Wikipedia search asks it through o.WikipediaSearchPresenter,
 * at the address of the resource "geonames_uri_base"), which can't be reached from this machine.
 * It listens on this machine's loopback interface and answers
 * "GET .../findNearbyWikipediaJSON?lat=..&lng=..&radius=KM&maxRows=N&lang=.." with the articles of
 * its own small list within the radius of the place, nearest first, in the JSON the presenter
 * parses ({"geonames": [{"title", "summary", "lat", "lng", "wikipediaUrl", "lang"}]}), and
 * (for the GeoNames search, o.SearchGeoNamesPresenter) "GET .../search?q=TEXT&maxRows=N" with the places
 * of its own small list whose name contains TEXT (ignoring case), in GeoNames' XML
 * (<geonames><geoname><name/><lat/><lng/><countryName/></geoname>...). Anything else is
 * answered 404.
 */
package stubs.geonames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GeoNamesServerStandIn implements AutoCloseable {

    /** Its articles: language, title, latitude, longitude, summary. */
    private static final String[][] ARTICLES = {
            {"en", "Old Town Square", "50.0875", "14.4214", "Square in the Old Town of Prague"},
            {"en", "Charles Bridge", "50.0865", "14.4114", "Medieval stone bridge in Prague"},
            {"en", "Brno", "49.1951", "16.6068", "City in Moravia"},
            {"de", "Karlsbrücke", "50.0865", "14.4114", "Steinbrücke in Prag"},
    };

    /** Its places: name, latitude, longitude, country. */
    private static final String[][] PLACES = {
            {"Praha", "50.08804", "14.42076", "Czechia"},
            {"Praha-Zbraslav", "49.97425", "14.39361", "Czechia"},
            {"Brno", "49.19522", "16.60796", "Czechia"},
            {"Wien", "48.20849", "16.37208", "Austria"},
    };

    private final HttpServer server;

    private GeoNamesServerStandIn(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Start the stand-in on [port] of the loopback interface (0 = a free one). */
    public static GeoNamesServerStandIn start(int port) throws IOException {
        return new GeoNamesServerStandIn(HttpServer.create(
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
            if (path.endsWith("/search") && query != null) {
                search(exchange, query);
                return;
            }
            if (!path.endsWith("/findNearbyWikipediaJSON") || query == null) {
                send(exchange, 404, "{}");
                return;
            }
            Map<String, String> params = new HashMap<>();
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                params.put(eq < 0 ? part : part.substring(0, eq),
                        eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
            double lat = Double.parseDouble(params.get("lat"));
            double lng = Double.parseDouble(params.get("lng"));
            double radius = Double.parseDouble(params.getOrDefault("radius", "10"));
            int maxRows = Integer.parseInt(params.getOrDefault("maxRows", "5"));
            String lang = params.getOrDefault("lang", "en");
            List<String[]> found = new ArrayList<>();
            for (String[] a : ARTICLES) {
                if (a[0].equals(lang) && distanceKm(lat, lng, a) <= radius) found.add(a);
            }
            found.sort((x, y) -> Double.compare(distanceKm(lat, lng, x), distanceKm(lat, lng, y)));
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < found.size() && i < maxRows; i++) {
                String[] a = found.get(i);
                if (items.length() > 0) items.append(',');
                items.append("{\"lang\":\"").append(a[0]).append("\",\"title\":\"").append(a[1])
                        .append("\",\"lat\":").append(a[2]).append(",\"lng\":").append(a[3])
                        .append(",\"summary\":\"").append(a[4]).append("\",\"wikipediaUrl\":\"")
                        .append(a[0]).append(".wikipedia.org/wiki/").append(a[1].replace(' ', '_'))
                        .append("\"}");
            }
            send(exchange, 200, "{\"geonames\":[" + items + "]}");
        } finally {
            exchange.close();
        }
    }

    private static void search(HttpExchange exchange, String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            params.put(eq < 0 ? part : part.substring(0, eq),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        String q = params.getOrDefault("q", "").toLowerCase();
        int maxRows = Integer.parseInt(params.getOrDefault("maxRows", "100"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><geonames>");
        int count = 0;
        for (String[] p : PLACES) {
            if (count < maxRows && p[0].toLowerCase().contains(q)) {
                xml.append("<geoname><name>").append(p[0]).append("</name><lat>").append(p[1])
                        .append("</lat><lng>").append(p[2]).append("</lng><countryName>")
                        .append(p[3]).append("</countryName></geoname>");
                count++;
            }
        }
        byte[] bytes = xml.append("</geonames>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double distanceKm(double lat, double lng, String[] a) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(a[2]));
        double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(a[3]) - lng);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
