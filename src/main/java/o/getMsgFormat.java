/*
 * Applies default arguments for clearFocus and rejects any super call.
 */
package o;

public final class getMsgFormat {
    public static void MediaBrowserCompat$CustomActionResultReceiver(androidx.compose.ui.focus.FocusManager target, boolean value, int defaultsMask, java.lang.Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: clearFocus");
        }
        // Bit 0 forces false; with defaultsMask 0, the caller's value passes through.
        if ((defaultsMask & 1) != 0) {
            value = false;
        }
        target.clearFocus(value);
    }
}
