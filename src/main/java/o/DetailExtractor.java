package o;

import com.dradenia.android.library.core.utils.exceptions.HttpException;

import android.util.Log;

import app.Logger4;
import app.NetworkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Configuration object for HTTP requests
 */
@Deprecated
public class DetailExtractor {

    // request URL
    private final HttpMethod method;
    /**
     * Not final: a redirect replaces it with the Location header.
     */
    private String url;
    private final HttpParams params;
    private final Map<String, String> headers;

    // parameters for body data
    private String charset;
    private final HttpParams body;
    private String bodyString;
    private byte[] bodyBytes;
    private final long maxBodySize;

    // other useful variables
    private Long connectTimeout = null;
    /**
     * Null leaves the connection's own default timeout in place.
     */
    private Long readTimeout = null;
    private boolean keepAlive = false;
    private boolean followRedirects = true;
    protected boolean debug;
    private boolean showErrors;

    public DetailExtractor(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
        params = new HttpParams();
        headers = new HashMap<>();
        body = new HttpParams();
        bodyString = null;
        bodyBytes = null;
        maxBodySize = Long.MAX_VALUE;

        // set default values
        setConnectTimeout(30, TimeUnit.SECONDS);
        debug = Log.isLoggable("HttpRequest", Log.DEBUG);
        showErrors = true;

        // set default User-Agent field
        headers.put("User-Agent", NetworkUtils.INSTANCE.userAgent());
    }

    public HttpMethod method() {
        return method;
    }

    public String url() {
        return url;
    }

    public String resolvedUrl() {
        return params.appendTo(url);
    }

    public void addHeader(String key, String value) {
        // ignore invalid header
        if (key == null || key.length() == 0 || value == null || value.length() == 0) {
            Logger4.w("HttpRequest", "addHeader("
                    + key + ", " + value + "), attempt to set invalid header");
            return;
        }

        // add new header to request
        headers.put(key, value);
    }

    public void setContentType(String contentType) {
        addHeader("Content-Type", contentType);
    }

    public void addParam(String key, String value) {
        params.add(key, value);
    }

    private HttpParams body() {
        return body;
    }

    public void setBody(byte[] bytes) {
        // A copy is stored, so later changes to the caller's array do not alter the body. Passing
        // null throws.
        this.bodyBytes = bytes.clone();
    }

    public String charset() {
        // Without an explicit charset, string bodies are encoded with the platform default.
        return charset != null ? charset : Charset.defaultCharset().name();
    }

    public void setConnectTimeout(int duration, TimeUnit unit) {
        connectTimeout = unit.toMillis(duration);
    }

    long maxBodySize() {
        return maxBodySize;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    boolean showErrors() {
        return showErrors;
    }

    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    @Override
    public String toString() {
        return String.format("@HttpRequest(%s %s)", method(), url());
    }

    public Detail execute() {
        return send();
    }

    public Detail send() {
        return sendRequest(0);
    }

    private Detail sendRequest(int requestCount) {
        try {
            // prepare target URL
            String target;
            // Query parameters are appended only on the first request. A redirect target from
            // Location is used as given.
            if (requestCount > 0) {
                target = url;
            } else {
                target = resolvedUrl();
            }

            // create general connection object
            System.setProperty("http.keepAlive", keepAlive ? "true" : "false");
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setRequestMethod(method.name());

            // setup connect and read timeout if declared
            if (connectTimeout != null) {
                connection.setConnectTimeout(connectTimeout.intValue());
            }
            if (readTimeout != null) {
                connection.setReadTimeout(readTimeout.intValue());
            }

            // add HTTP headers
            applyHeaders(connection);

            // if we have debug mode, print request information
            if (debug) {
                // Logged before the body is written, while request properties can still be changed
                // and read.
                Logger4.d("HttpRequest", "send(), " + connection.getRequestMethod() + " " + connection.getURL() + ", body:" + hasBody());
            }

            // add BODY data
            writeBody(connection);

            // read HTTP response code
            int code = connection.getResponseCode();
            boolean isRedirect = code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_SEE_OTHER;
            // Counts 0, 1 and 2 may redirect, so at most three redirects are followed and a fourth
            // 3xx is returned as is. Only 301, 302 and 303 are treated as redirects.
            if (isRedirect && followRedirects && requestCount <= 2) {
                // create response for redirection
                return handleRedirect(new Detail(this, connection), requestCount);
            }

            // end return standard response
            return new Detail(this, connection);

        } catch (Exception e) {
            Logger4.e(e, "HttpRequest", "send(), url:" + url);

            // check type of exception
            if (!NetworkUtils.INSTANCE.isOnline()) {
                // Offline state is checked first, so any failure while offline maps to 10099
                // whatever the exception type.
                return new Detail(this, 10099, e.getMessage());
            } else if (e instanceof SocketTimeoutException) {
                // SocketTimeoutException is not a SocketException subclass, so it needs its own
                // branch for the same code.
                return new Detail(this, 10102, e.getMessage());
            } else if (e instanceof SocketException) {
                return new Detail(this, 10102, e.getMessage());
            } else if (e instanceof UnknownHostException) {
                return new Detail(this, 10103, e.getMessage());
            }

            // return message
            return new Detail(this, e.getMessage());
        }
    }

    /**
     * Handle request redirection
     */
    private Detail handleRedirect(Detail response, int requestCount) {
        // extract location
        url = response.getHeader("Location");
        if (debug) {
            Logger4.d("HttpRequest",
                    "send(), redirect to:" + url
                    + ", request:" + requestCount);
        }

        // check for redirection URL
        if (url != null && url.length() > 0) {
            // Each hop re-sends with the same method, headers and body. A missing or empty
            // Location gives a -1 response with an empty message.
            return sendRequest(++requestCount);
        }

        // no redirection URL, report failure
        return new Detail(this, -1, null);
    }

    /**
     * Apply headers to current connection
     */
    private void applyHeaders(HttpURLConnection connection) {
        for (String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
        }
    }

    /**
     * Write request body if required
     */
    private void writeBody(HttpURLConnection connection) throws java.io.IOException {
        // GET method doesn't support data body
        if (method() == HttpMethod.GET) {
            // print warning and exit
            if (hasBody()) {
                // Body data set on a GET request is never sent.
                Logger4.w("HttpRequest", "addBody("
                        + connection + "), request contains body data!");
            }
            return;
        }

        // convert body to valid bytes
        byte[] bytes = encodeBody();

        // in case of body data aren't available, we have nothing to do
        if (bytes == null || bytes.length == 0) {
            // An empty body sets no Content-Length and opens no output stream.
            return;
        }

        // add bytes properties
        connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
        // A caller-set Content-Type is kept. Form encoding is only the default.
        if (connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        // add real body data
        connection.setDoOutput(true);
        // setDoOutput(true) must come before getOutputStream(), which otherwise throws.
        OutputStream output = connection.getOutputStream();
        try {
            output.write(bytes);
            output.flush();
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    /**
     * Check if request contains some body data
     */
    private boolean hasBody() {
        if (body().size() > 0) {
            return true;
        }
        if (bodyString != null) {
            return true;
        }
        return bodyBytes != null;
    }

    /**
     * Encode current body data to proper byte array
     */
    private byte[] encodeBody() {
        // in case that we have some byte array, we will use it
        if (bodyBytes != null) {
            // Raw bytes take precedence over bodyString, which takes precedence over the encoded
            // parameters.
            return bodyBytes;
        }

        // encode standard string to byte array
        String value = bodyString != null ? bodyString : body.encode();
        try {
            // An unknown charset name becomes an unchecked HttpException. send() catches it and
            // returns a -1 response.
            return value.getBytes(charset());

        } catch (java.io.UnsupportedEncodingException e) {
            throw new HttpException("Unsupported Charset: " + charset(), e);
        }
    }
}
