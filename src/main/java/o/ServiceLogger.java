package o;

public final class ServiceLogger {
    final EventSink sink;
    private final int level;
    private final boolean firstFlag;
    private final boolean secondFlag;

    /**
     * Missing arguments are passed as null, and every overload forwards this logger's fixed level
     * and flags unchanged.
     */
    public final void log(String str, Object obj, Object obj2) {
        sink.logMessage(level, firstFlag, secondFlag, str, obj, obj2, null);
    }

    public final void log(String str, Object obj, Object obj2, Object obj3) {
        sink.logMessage(level, firstFlag, secondFlag, str, obj, obj2, obj3);
    }

    public final void log(String str) {
        sink.logMessage(level, firstFlag, secondFlag, str, null, null, null);
    }

    public final void log(String str, Object obj) {
        sink.logMessage(level, firstFlag, secondFlag, str, obj, null, null);
    }

    ServiceLogger(EventSink eventSink, int level2, boolean z, boolean z2) {
        sink = eventSink;
        level = level2;
        firstFlag = z;
        secondFlag = z2;
    }
}
