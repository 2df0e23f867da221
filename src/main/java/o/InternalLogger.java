/*
 * Script object named internal.logger whose own call does nothing and returns UNDEFINED. Logging
 * goes through its log property and the log properties of its silent and unmonitored sub-objects.
 * All three LogFunction instances write to the one LoggerSink given here, differing only in their
 * silent and monitored flags.
 */
package o;

import java.util.List;

public final class InternalLogger extends ScriptFunction {
    private final LoggerSink logger;

    public InternalLogger(LoggerSink sink) {
        super("internal.logger");
        this.logger = sink;
        // Plain log: silent false, monitored true.
        this.properties.put("log", new LogFunction(this, false, true));
        // silent.log passes silent true and monitored true.
        this.properties.put("silent", new SilentFunction(this, "silent"));
        ((ScriptFunction) this.properties.get("silent")).setProperty("log", new LogFunction(this, true, true));
        // unmonitored.log passes silent false and monitored false.
        this.properties.put("unmonitored", new UnmonitoredFunction(this, "unmonitored"));
        ((ScriptFunction) this.properties.get("unmonitored")).setProperty("log", new LogFunction(this, false, false));
    }

    /**
     * Static accessor through which each LogFunction reaches the shared sink.
     */
    static LoggerSink getLogger(InternalLogger internalLogger) {
        return internalLogger.logger;
    }

    @Override // o.ScriptFunction
    public final ScriptValue execute(Scope scope, List<ScriptValue> list) {
        return ScriptValue.UNDEFINED;
    }
}
