/*
 * Receives a finished request's path, status, error, body and headers.
 */
package o;

import java.util.Map;

interface ResponseCallback {
    void onComplete(String str, int i, Throwable th, byte[] bArr, Map map);
}
