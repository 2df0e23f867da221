/*
 * Binds a fixed level and two flags to an EventSink, so each log overload forwards a message with
 * up to three arguments, padding the missing ones with null.
 */
package o;

public final class ServiceLogger {
    final EventSink sink;
    private final int level;
    private final boolean firstFlag;
    private final boolean secondFlag;

    public final void log(String message, Object arg1, Object arg2) {
        sink.logMessage(level, firstFlag, secondFlag, message, arg1, arg2, null);
    }

    public final void log(String message, Object arg1, Object arg2, Object arg3) {
        sink.logMessage(level, firstFlag, secondFlag, message, arg1, arg2, arg3);
    }

    public final void log(String message) {
        sink.logMessage(level, firstFlag, secondFlag, message, null, null, null);
    }

    public final void log(String message, Object arg1) {
        sink.logMessage(level, firstFlag, secondFlag, message, arg1, null, null);
    }

    /**
     * The level and both flags are fixed for this logger's lifetime; every message it sends
     * carries them.
     */
    ServiceLogger(EventSink eventSink, int level, boolean firstFlag, boolean secondFlag) {
        sink = eventSink;
        this.level = level;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
