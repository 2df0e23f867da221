package o;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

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

    /**
     * The activity that {@code context} is or wraps, or null when it wraps none (an application or
     * service context).
     */
    public static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
