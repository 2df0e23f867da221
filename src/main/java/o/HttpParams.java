package o;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of an HTTP request (query or form body), kept in the order they were added.
 */
public class HttpParams {

    private final List<String[]> items = new ArrayList<>();

    /**
     * Add a parameter; a parameter without a key is ignored, a {@code null} value is sent empty.
     */
    public void add(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        items.add(new String[]{key, value == null ? "" : value});
    }

    public int size() {
        return items.size();
    }

    /**
     * Parameters in the form "a=1&b=2", keys and values URL encoded in UTF-8.
     */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (String[] item : items) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encodePart(item[0])).append('=').append(encodePart(item[1]));
        }
        return sb.toString();
    }

    /**
     * The URL with the parameters added to its query.
     */
    public String appendTo(String url) {
        if (items.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + encode();
    }

    private static String encodePart(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
