/*
 * Stand-in for the store server (the LoCoins and premium store) that the app reaches at the
 * address of the resource "los_uri_store" (http://localhost:8185). It knows one user who has bought
 * nothing: the profile has no LoCoins, items or subscriptions and the pending payments are empty.
 * It sells a LoCoins pack (in-app item "com.dradenia.locus.locoins.100"), a map of Prague (in-app
 * item "com.dradenia.locus.map.prague", whose detail gives the area it covers as a WKT polygon) and
 * a premium yearly subscription ("gis.premium.year"), whose details (name, description, price in
 * LoCoins) it gives for the IDs asked; every purchase or subscription check is refused with the status 40201
 * ("Not paid"). It knows no voucher: each voucher code is refused with the status 40401 ("Unknown
 * voucher code").
 */
package stubs.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StoreServerStandIn implements AutoCloseable {

    /** Port of the address in "los_uri_store". */
    public static final int DEFAULT_PORT = 8185;

    /** Status code of a successful answer. */
    public static final int CODE_SUCCESS = 20001;

    /** Status code of a refused purchase. */
    public static final int CODE_NOT_PAID = 40201;

    /** The LoCoins pack the store sells (an in-app item). */
    public static final String LOCOINS_PACK = "com.dradenia.locus.locoins.100";

    /** Name of the LoCoins pack. */
    public static final String LOCOINS_PACK_NAME = "100 LoCoins";

    /** The map the store sells (an in-app item). */
    public static final String MAP_PRAGUE = "com.dradenia.locus.map.prague";

    /** Name of the map. */
    public static final String MAP_PRAGUE_NAME = "Prague city map";

    /** Price of the map in LoCoins. */
    public static final int MAP_PRAGUE_LOCOINS = 40;

    /** Area the map covers: west, south, east and north edges (degrees). */
    public static final double[] MAP_PRAGUE_AREA = {14.22, 49.94, 14.71, 50.18};

    /** The premium subscription the store sells, for a year. */
    public static final String PREMIUM_YEAR = "gis.premium.year";

    /** Name of the premium subscription. */
    public static final String PREMIUM_YEAR_NAME = "Premium for a year";

    /** Description of the premium subscription. */
    public static final String PREMIUM_YEAR_DESCRIPTION = "All premium features for twelve months";

    /** Price of the premium subscription in LoCoins. */
    public static final int PREMIUM_YEAR_LOCOINS = 250;

    private static final String OK = "{\"code\":" + CODE_SUCCESS + ",\"message\":\"\"}";

    private static final String REFUSED = "{\"code\":" + CODE_NOT_PAID + ",\"message\":\"Not paid\"}";

    /** Status code of a refused voucher code. */
    public static final int CODE_UNKNOWN_VOUCHER = 40401;

    private final HttpServer server;

    private StoreServerStandIn(HttpServer server) {
        this.server = server;
    }

    /**
     * Start the stand-in on this machine's loopback interface.
     */
    public static StoreServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StoreServerStandIn::answer);
        server.start();
        return new StoreServerStandIn(server);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        // read and drop the request body
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) >= 0) {
                // drop
            }
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.endsWith("/store/rest/users/profile")) {
            body = "{\"responseStatus\":" + OK + ",\"userProfile\":{"
                    + "\"dradeniaUUID\":\"00000000-0000-0000-0000-000000000000\","
                    + "\"loCoins\":0,\"remainingWelcomePresents\":0,\"encryptKey\":\"\","
                    + "\"availableItems\":[],\"premiumSubscriptions\":[]}}";
        } else if (path.endsWith("/store/rest/v3/inapp/items")) {
            body = "{\"responseStatus\":" + OK + ",\"items\":[{\"sku\":\"" + LOCOINS_PACK
                    + "\",\"name\":\"100 LoCoins\"},{\"sku\":\"" + MAP_PRAGUE
                    + "\",\"name\":\"" + MAP_PRAGUE_NAME + "\"}]}";
        } else if (path.endsWith("/store/rest/premium/items")) {
            body = "{\"responseStatus\":" + OK + ",\"items\":[{\"productId\":\"" + PREMIUM_YEAR
                    + "\",\"subscriptionSource\":\"LOCOIN_PURCHASE\",\"subscriptionPlan\":\"LOCUS_GIS_PREMIUM\","
                    + "\"subscriptionPeriod\":7,\"hasTrial\":false,\"purchaseAble\":true}]}";
        } else if (path.endsWith("/store/rest/premium/paygate/store/products")) {
            // details of the asked IDs that the store sells
            StringBuilder products = new StringBuilder();
            String query = exchange.getRequestURI().getQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                String id = param.startsWith("id=") ? java.net.URLDecoder.decode(param.substring(3),
                        StandardCharsets.UTF_8) : "";
                String detail = null;
                if (id.equals(LOCOINS_PACK)) {
                    detail = "\"name\":\"" + LOCOINS_PACK_NAME + "\",\"description\":\"A pack of 100 LoCoins"
                            + "\",\"locoins\":100";
                } else if (id.equals(MAP_PRAGUE)) {
                    double[] a = MAP_PRAGUE_AREA;
                    detail = "\"name\":\"" + MAP_PRAGUE_NAME + "\",\"description\":\"Offline map of the city"
                            + "\",\"locoins\":" + MAP_PRAGUE_LOCOINS + ",\"area\":\"POLYGON(("
                            + a[0] + " " + a[1] + ", " + a[2] + " " + a[1] + ", " + a[2] + " " + a[3] + ", "
                            + a[0] + " " + a[3] + ", " + a[0] + " " + a[1] + "))\"";
                } else if (id.equals(PREMIUM_YEAR)) {
                    detail = "\"name\":\"" + PREMIUM_YEAR_NAME + "\",\"description\":\""
                            + PREMIUM_YEAR_DESCRIPTION + "\",\"locoins\":" + PREMIUM_YEAR_LOCOINS;
                }
                if (detail != null) {
                    products.append(products.length() == 0 ? "" : ",")
                            .append("{\"productId\":\"").append(id).append("\",").append(detail).append("}");
                }
            }
            body = "{\"responseStatus\":" + OK + ",\"loCoinProducts\":[" + products + "]}";
        } else if (path.endsWith("/store/rest/premium/paygate/store/payments/pending")) {
            body = "{\"responseStatus\":" + OK + ",\"loCoinProductPayments\":[]}";
        } else if (path.contains("/store/rest/vouchers/")) {
            body = "{\"responseStatus\":{\"code\":" + CODE_UNKNOWN_VOUCHER
                    + ",\"message\":\"Unknown voucher code\"}}";
        } else {
            // purchases, subscription checks and anything else: refused
            body = "{\"responseStatus\":" + REFUSED + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
