package o;

import android.content.Context;

/**
 * Context helpers of the receivers' listener managers.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * The application context of {@code context}, or {@code context} itself when it has none
     * (a context not attached to an application yet).
     */
    public static Context getApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
