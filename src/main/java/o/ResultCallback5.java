/*
 * Adds onSuccess, taking an untyped result, to ErrorCallback's failure path.
 */
package o;

public interface ResultCallback5 extends ErrorCallback {

    void onSuccess(Object result);
}
