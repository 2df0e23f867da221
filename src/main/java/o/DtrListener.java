/*
 * Callback that receives a ChangeSource and a boolean through onChange.
 */
package o;

public interface DtrListener {
    void onChange(ChangeSource source, boolean value);
}
