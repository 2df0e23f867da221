package o;

/**
 * Callback with no arguments and no return value.
 */
public interface Notifier {
    void onNotify();
}
