/*
 * Captures a request's outcome and, when run, hands the stored path, status code, error, body and
 * headers unchanged to one ResponseCallback.
 */
package o;

import java.util.Map;

final class CallbackRunnable implements Runnable {
    private final ResponseCallback callback;
    private final int statusCode;
    private final Throwable error;
    private final byte[] body;
    private final String path;
    private final Map headers;

    CallbackRunnable(String path, ResponseCallback responseCallback, int statusCode, Throwable error, byte[] body, Map headers, ConstructorTag tag) {
        // A null callback is rejected at construction, so run never dereferences null.
        java.util.Objects.requireNonNull(responseCallback);
        callback = responseCallback;
        this.statusCode = statusCode;
        this.error = error;
        this.body = body;
        this.path = path;
        this.headers = headers;
    }

    @Override
    public final void run() {
        callback.onComplete(path, statusCode, error, body, headers);
    }
}
