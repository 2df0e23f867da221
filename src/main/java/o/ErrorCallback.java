/*
 * Receives a failure as a single message string, such as HttpJsonClient's codes.
 */
package o;

public interface ErrorCallback {

    void onError(final String errorMessage);

}
