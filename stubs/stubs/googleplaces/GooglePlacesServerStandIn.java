/*
 * Stand-in for Google's Places web service (the Google places search asks its nearby search
 * through o.GooglePlacesPresenter, at the address of the resource "google_places_uri_base"),
 * which can't be reached from this machine. It listens on this machine's loopback interface and
 * answers "GET .../nearbysearch/json?location=LAT,LNG&keyword=TEXT&rankby=distance" (or with
 * "radius=M" instead of rankby) with the places of its own small list whose name contains TEXT
 * (ignoring case) within 50 km (or the radius), nearest first, in the JSON of the Places service
 * ({"html_attributions": [..], "results": [{"name", "geometry": {"location": {"lat", "lng"}},
 * "place_id", "rating", "vicinity"}], "status"}). Anything else is answered 404.
 */
package stubs.googleplaces;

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

public final class GooglePlacesServerStandIn implements AutoCloseable {

    /** Its places: name, latitude, longitude, place id, rating, vicinity. */
    private static final String[][] PLACES = {
            {"Cafe Louvre", "50.0818", "14.4187", "place-cafe-louvre", "4.4", "Narodni 22, Praha"},
            {"Cafe Slavia", "50.0815", "14.4137", "place-cafe-slavia", "4.1", "Smetanovo nabrezi 2, Praha"},
            {"Cafe Spolek", "49.1946", "16.6080", "place-cafe-spolek", "4.6", "Orli 22, Brno"},
            {"Old Town Hall", "50.0870", "14.4207", "place-old-town-hall", "4.7", "Staromestske namesti 1, Praha"},
    };

    private final HttpServer server;

    private GooglePlacesServerStandIn(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Start the stand-in on [port] of the loopback interface (0 = a free one). */
    public static GooglePlacesServerStandIn start(int port) throws IOException {
        return new GooglePlacesServerStandIn(HttpServer.create(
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
            if (!path.endsWith("/nearbysearch/json") || query == null) {
                send(exchange, 404, "{\"status\":\"NOT_FOUND\"}");
                return;
            }
            Map<String, String> params = new HashMap<>();
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                params.put(eq < 0 ? part : part.substring(0, eq),
                        eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
            String[] location = params.getOrDefault("location", "").split(",");
            if (location.length != 2) {
                send(exchange, 200, "{\"html_attributions\":[],\"results\":[],\"status\":\"INVALID_REQUEST\"}");
                return;
            }
            double lat = Double.parseDouble(location[0]);
            double lng = Double.parseDouble(location[1]);
            double radiusKm = Double.parseDouble(params.getOrDefault("radius", "50000")) / 1000.0;
            String keyword = params.getOrDefault("keyword", "").toLowerCase();
            List<String[]> found = new ArrayList<>();
            for (String[] p : PLACES) {
                if (p[0].toLowerCase().contains(keyword) && distanceKm(lat, lng, p) <= radiusKm) found.add(p);
            }
            found.sort((x, y) -> Double.compare(distanceKm(lat, lng, x), distanceKm(lat, lng, y)));
            StringBuilder items = new StringBuilder();
            for (String[] p : found) {
                if (items.length() > 0) items.append(',');
                items.append("{\"name\":\"").append(p[0]).append("\",\"geometry\":{\"location\":{\"lat\":")
                        .append(p[1]).append(",\"lng\":").append(p[2]).append("}},\"place_id\":\"")
                        .append(p[3]).append("\",\"rating\":").append(p[4]).append(",\"vicinity\":\"")
                        .append(p[5]).append("\"}");
            }
            send(exchange, 200, "{\"html_attributions\":[\"Listings by the places stand-in\"],\"results\":["
                    + items + "],\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\"}");
        } finally {
            exchange.close();
        }
    }

    private static double distanceKm(double lat, double lng, String[] p) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(p[1]));
        double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(p[2]) - lng);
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
