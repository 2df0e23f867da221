/*
 * Callers fetch one shared logger through getInstance, which creates an AndroidLogger at debug
 * level on first use unless setLogger installed another one first. Both methods lock on LOCK, so
 * the logger swap and the lazy creation cannot interleave. Subclasses supply the warn and error
 * output.
 */
package o;

import android.util.Log;

/**
 * Logger with a minimal level; tags are prefixed with "WM-".
 */
public abstract class Logger {
    private final static Object LOCK = new Object();
    private static final int MAX_TAG_LENGTH = 20;

    /**
     * Written only while holding LOCK; stays null until getInstance or setLogger runs.
     */
    private static volatile Logger instance;

    @SuppressWarnings("WeakerAccess")
    public Logger(int level) {
    }

    public static void setLogger(Logger logger) {
        synchronized (LOCK) {
            // Passing null makes the next getInstance call create a fresh AndroidLogger.
            instance = logger;
        }
    }

    public abstract void error(String tag, String message);

    public abstract void warn(String tag, String message, Throwable throwable);

    public abstract void warn(String tag, String message);

    public abstract void error(String tag, String message, Throwable throwable);

    public static String formatTag(String tag) {
        // A null tag throws NullPointerException here.
        int tagLength = tag.length();
        StringBuilder workTagBuilder = new StringBuilder(23);
        workTagBuilder.append("WM-");
        // A 25-character tag becomes "WM-" plus its first 20 characters, 23 in all, which matches
        // the builder's capacity.
        if (tagLength >= MAX_TAG_LENGTH) {
            workTagBuilder.append(tag.substring(0, MAX_TAG_LENGTH));
        } else {
            workTagBuilder.append(tag);
        }
        return workTagBuilder.toString();
    }

    /**
     * Writes [message] as a warning with the stack of [where], the place the problem was found.
     */
    public static void trace(Throwable where, String message) {
        // The "Logger" tag is not passed through formatTag.
        getInstance().warn("Logger", message, where);
    }

    public static Logger getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                // Log.DEBUG is below Log.WARN and Log.ERROR, so the default logger writes every
                // warning and error.
                instance = new AndroidLogger(Log.DEBUG);
            }

            return instance;
        }
    }

    public static class AndroidLogger extends Logger {
        private final int level;

        public AndroidLogger(int level) {
            super(level);
            this.level = level;
        }

        @Override
        public void warn(String tag, String message) {
            // level acts as a minimum: a logger built with Log.ERROR skips warnings.
            if (level <= Log.WARN) {
                Log.w(tag, message);
            }
        }

        @Override
        public void warn(String tag, String message, Throwable throwable) {
            if (level <= Log.WARN) {
                Log.w(tag, message, throwable);
            }
        }

        @Override
        public void error(String tag, String message) {
            if (level <= Log.ERROR) {
                Log.e(tag, message);
            }
        }

        @Override
        public void error(String tag, String message, Throwable throwable) {
            if (level <= Log.ERROR) {
                Log.e(tag, message, throwable);
            }
        }
    }
}
