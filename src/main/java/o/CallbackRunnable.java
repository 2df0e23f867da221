package o;

import java.util.Map;

final class CallbackRunnable implements Runnable {
    private final ResponseCallback callback;
    private final int statusCode;
    private final Throwable error;
    private final byte[] body;
    private final String path;
    private final Map headers;

    CallbackRunnable(String str, ResponseCallback responseCallback, int i, Throwable th, byte[] bArr, Map map, ConstructorTag tag) {
        // Rejects a missing callback when the task is built rather than when it runs.
        java.util.Objects.requireNonNull(responseCallback);
        callback = responseCallback;
        statusCode = i;
        error = th;
        body = bArr;
        path = str;
        headers = map;
    }

    @Override
    public final void run() {
        // The response reaches the callback on whichever thread runs this task.
        callback.onComplete(path, statusCode, error, body, headers);
    }
}
