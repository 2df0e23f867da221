package o;

import java.net.HttpURLConnection;

/**
 * Sets up an HTTP connection before its request is sent (headers, timeouts); it runs after the
 * defaults of the caller, so it may override them.
 */
public interface ConnectionConfigurer {

    void configure(HttpURLConnection connection);
}
