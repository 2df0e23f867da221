package o;

import app.Logger4;

/**
 * Log of the 3D scene code (its buffers, sprites and polygons): each message goes to the app's
 * log, at the level the caller gives.
 */
public final class SceneLog {

    private static final String TAG = "Scene3D";

    /** Levels of {@link #log(String, int)}. */
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int MESSAGE = 2;

    private SceneLog() {
    }

    /** Logs an informative message. */
    public static void info(String msg) {
        log(msg, MESSAGE);
    }

    /** Logs [ex] as an error (0), a warning (1) or a message. */
    public static void logError(Exception ex, int level) {
        log(String.valueOf(ex), level);
    }

    /** Logs [msg] as a warning (1) or at the level given. */
    public static void logWarning(String msg, int level) {
        log(msg, level);
    }

    /** Logs [msg] as an error (0), a warning (1) or a message (any other level). */
    public static void log(String msg, int level) {
        if (level == ERROR) {
            Logger4.e(null, TAG, msg);
        } else if (level == WARNING) {
            Logger4.w(TAG, msg);
        } else {
            Logger4.i(TAG, msg);
        }
    }
}
