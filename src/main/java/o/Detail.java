package o;

import android.text.SpannableStringBuilder;
import android.util.Log;
import android.text.TextUtils;

import com.dradenia.android.library.core.R;

import app.Logger4;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * This class simplify work with {@link HttpURLConnection}. For some purpose, it
 * is better to receive HttpResponse object instance and than extract proper
 * data (error code, message, response...). Class wrap all interesting stuff
 * for us.
 */
public class Detail {

    private InputStream bodyStream;
    private HttpURLConnection connection;

    /**
     * Response code, or an internal error code if the request failed
     */
    private int code;
    private String message;

    private Map<String, String> headers;

    private boolean compressed;

    private CountingInputStream countingStream;

    /**
     * Create response object with predefined code
     */
    Detail(DetailExtractor request, String message) {
        // -1 marks a failure with no HTTP status. isSuccess() is false for it, and no body stream
        // or connection is set.
        this(request, -1, message);
    }

    /**
     * Create response with proper error message and HTTP error code
     */
    Detail(DetailExtractor request, int code, String message) {
        // store values
        this.code = code;
        // Null becomes an empty string, so message() never returns null for responses built here.
        this.message = message != null ? message : "";

        // notify an error
        reportError(request, code);
    }

    /**
     * Create connection from standard execution of {@link HttpURLConnection}
     */
    Detail(DetailExtractor request, HttpURLConnection connection) {
        // store connection
        this.connection = connection;

        // set initial values of connection
        code = 10100;
        // 10100 stays as the code if connect() or getResponseCode() throws. The catch block uses
        // it to tell a failed connection from a failure after a status arrived.
        message = "";

        // try to connect to server
        try {
            // execute connection
            connection.connect();

            // prepare values
            code = connection.getResponseCode();
            message = connection.getResponseMessage();
            headers = readHeaders(connection);
            compressed = false;

            // prepare body stream
            if (isSuccess()) {
                // Only the success codes read the normal input stream. Other codes use the error
                // stream, which HttpURLConnection may return as null.
                InputStream inputStream = connection.getInputStream();
                if (request.debug) {
                    // Counting wraps the raw network stream, below limiting and decompression, so
                    // it sees bytes as transferred, not decoded.
                    inputStream = countingStream = new CountingInputStream(inputStream);
                }

                // filter by max read bytes
                if (request.maxBodySize() < Long.MAX_VALUE) {
                    // The limit sits below the decoder, so it applies to received bytes, not to
                    // the decompressed body. The default Long.MAX_VALUE adds no wrapper.
                    inputStream = new LimitingInputStream(request.maxBodySize(), inputStream);
                }

                // wrap to proper stream
                if (contentEncoding().equalsIgnoreCase("gzip")) {
                    // GZIPInputStream reads the gzip header in its constructor, so a malformed
                    // header throws here and ends in the catch block.
                    bodyStream = new GZIPInputStream(inputStream);
                    compressed = true;
                } else if (contentEncoding().equalsIgnoreCase("deflate")) {
                    // nowrap=true expects raw deflate data without the zlib header and checksum.
                    bodyStream = new InflaterInputStream(inputStream, new Inflater(true));
                    compressed = true;
                } else {
                    bodyStream = inputStream;
                }
            } else {
                bodyStream = connection.getErrorStream();
            }

            // if we have debug mode, we have to do something more
            if (request.debug) {
                // Runs after the body stream is prepared, so the log gets the final status code.
                deliver();
            }

        } catch (Exception e) {
            // print error message
            Logger4.e(e, "HttpResponse", "executeRequest()");

            // check what type of error
            if (code == 10100) {
                // Only failures before any status was read are remapped. An HTTP status already
                // received is kept as the code.
                if (e instanceof SocketException) {
                    code = 10102;
                } else if (e instanceof UnknownHostException) {
                    code = 10103;
                }
            }

            // report to calling method
            reportError(request, code);
        }
    }

    /**
     * Deliver debug information about the response.
     */
    public void deliver() {
        // use inner connection
        Logger4.d("HttpResponse", "deliver(), " + connection.getURL() + ", code:" + code);
    }

    /**
     * Close the body stream and disconnect the connection.
     */
    public void close() {
        // Both parts may be null, as with the error constructors, so close() can be called on any
        // response.
        InputStream is = bodyStream();
        if (is != null) {
            IoUtils.closeQuietly(is);
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Check for type of exception and diff error handler.
     *
     * @param code specific error status code (prepared according to
     *             thrown {@link Exception}
     */
    private void reportError(DetailExtractor request, int code) {
        // if we should show errors
        if (!request.showErrors()) {
            return;
        }

        // check for knows error types
        if (code == 10102) {
            // 10102 covers socket errors and timeouts, 10103 an unknown host. Other codes show
            // nothing here.
            ErrorLogger.INSTANCE.show(R.string.problem_on_remote_server, ErrorLogger.Duration.SHORT);
            return;
        }

        if (code == 10103) {
            ErrorLogger.INSTANCE.show(R.string.problem_with_internet_connection, ErrorLogger.Duration.SHORT);
        }
    }

    /**
     * Extract all headers from current connection
     *
     * @param connection source connection
     * @return map of headers
     */
    private Map<String, String> readHeaders(HttpURLConnection connection) {
        // prepare headers holder
        Map<String, String> headers = new HashMap<>();

        // read all headers
        for (String key : connection.getHeaderFields().keySet()) {
            // Only the first value of each header is kept. HttpURLConnection lists the status line
            // under a null key; getHeader() skips it.
            headers.put(key, connection.getHeaderFields().get(key).get(0));
        }

        // return final headers
        return headers;
    }

    /**
     * Check if current response data represent valid data
     *
     * @return true if response contains valid data
     */
    public boolean isSuccess() {
        // normal HTTP codes
        return code() == HttpURLConnection.HTTP_OK
                || code() == HttpURLConnection.HTTP_CREATED
                || code() == HttpURLConnection.HTTP_ACCEPTED
                || code() == HttpURLConnection.HTTP_NO_CONTENT
                || code() == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * Get response code from current request
     *
     * @return request response code
     */
    public int code() {
        return code;
    }

    /**
     * Get error message of HTTP response
     */
    public String message() {
        return message;
    }

    /**
     * @return the first header with the specified name, or {@code null} if no header with that name
     * exists.
     */
    public String getHeader(String headerName) {
        // check params before we start working
        if (headers == null || headers.size() == 0) {
            return null;
        }

        // proceed request
        for (String key : headers.keySet()) {
            // Names match case-insensitively. If several keys match, the first in HashMap
            // iteration order wins.
            if (key != null && key.equalsIgnoreCase(headerName)) {
                return headers.get(key);
            }
        }
        return null;
    }

    /**
     * Get Content-Encoding header of the response.
     *
     * @return String, value or empty String
     */
    private String contentEncoding() {
        // check for header
        String header = getHeader("Content-Encoding");
        if (header == null || header.length() == 0) {
            // Returning an empty string instead of null lets callers use equalsIgnoreCase
            // directly.
            return "";
        }

        // return valid header
        return header;
    }

    /**
     * Get obtained data from current request
     *
     * @return byte array with response data
     */
    public byte[] bytes() {
        if (bodyStream() == null) {
            Logger4.w("HttpResponse",
                    "getBodyByte(), cannot get String from a null object");
            // A failed request has no stream, so callers must handle a null result.
            return null;
        }

        // try to read bytes
        try {
            // declares the checked exception caught below
            if (false) {
                throw (IOException) null;
            }
            // The stream is closed in finally whether or not reading succeeds, so the body can be
            // read only once.
            return StreamUtils.INSTANCE.readAll(bodyStream());
        } catch (IOException e) {
            Logger4.e(e, "HttpResponse", "getBodyByte()");
        } finally {
            IoUtils.closeQuietly(bodyStream());
        }

        return null;
    }

    /**
     * Get existing stream
     *
     * @return {@link InputStream}
     */
    public InputStream bodyStream() {
        return bodyStream;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public InputStream getStream() {
        return bodyStream();
    }

    public byte[] getBody() {
        return bytes();
    }

    /**
     * Show predefined error
     */
    public void showError() {
        showError("");
    }

    /**
     * Show predefined error
     *
     * @param problem potential problem to be shown
     */
    public void showError(CharSequence problem) {
        // check if we are in debug mode and print some print message
        if (Log.isLoggable("HttpResponse", Log.DEBUG)) {
            Logger4.d("HttpResponse", "reportFailedBasic(), code: '" + code()
                    + "', msg: '" + message() + "'");
        }

        // do not show for example try to connect to no-connected interface
        if (code() == 10100 || code() == 10102 || code() == 10103) {
            // Connection-level codes are skipped because reportError already notified for 10102
            // and 10103. Offline (10099) is not in this list and is shown.
            return;
        }

        // create final message
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // add potential problem
        if (problem != null && problem.length() > 0) {
            builder.append(problem).append("\n\n");
        }

        // add main message
        if (!TextUtils.isEmpty(message())) {
            if (HtmlFormatter.INSTANCE.canFormat(message())) {
                builder.append(HtmlFormatter.INSTANCE.format(message()));
            } else {
                builder.append(message());
            }
        } else {
            // TextUtils.isEmpty also treats null as empty, so a missing message falls back to the
            // generic text.
            builder.append(ResourceUtils.INSTANCE.getString(R.string.unexpected_problem));
        }

        // show final message
        ErrorLogger.INSTANCE.show(builder, ErrorLogger.Duration.LONG);
    }

    /**
     * Get obtained data from current request as text (UTF-8).
     *
     * @return the response body, or {@code null} if there is none
     */
    public String getBodyAsString() {
        byte[] data = bytes();
        return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Log the failure of this request (code and message), without showing it.
     */
    public void logError() {
        Logger4.w("HttpResponse", "request failed, code: '" + code() + "', msg: '" + message() + "'");
    }
}
