package o;

import android.os.Handler;
import android.os.Looper;

class HandlerFactory {
    /**
     * Returns a new Handler for the current thread's looper, or for the main looper
     * if the current thread has none.
     */
    static Handler create() {
        // The main looper is the fallback because new Handler() throws on a thread without a
        // looper.
        return Looper.myLooper() == null
                ? new Handler(Looper.getMainLooper())
                : new Handler();
    }
}
