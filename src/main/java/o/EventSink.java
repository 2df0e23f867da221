package o;

/**
 * Receives the messages of a {@link ServiceLogger}: the level, the logger's two flags, the message
 * and up to three arguments (null when missing).
 */
public interface EventSink {
    void logMessage(int level, boolean firstFlag, boolean secondFlag, String message, Object arg1, Object arg2, Object arg3);
}
