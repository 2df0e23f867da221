/*
 * Script log function that evaluates its arguments, maps an optional numeric level, and sends a
 * message plus up to three extra strings to the owning logger's sink. The silent and monitored
 * flags are fixed per instance by InternalLogger.
 */
package o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LogFunction extends ScriptFunction {
    final InternalLogger internalLogger;
    final boolean silent;
    final boolean monitored;

    public LogFunction(InternalLogger logger, boolean silent, boolean monitored) {
        super("log");
        this.internalLogger = logger;
        this.silent = silent;
        this.monitored = monitored;
    }

    @Override // o.ScriptFunction
    public final ScriptValue execute(Scope execution, List<ScriptValue> parameters) {
        int level;
        // At least one argument is required.
        ScriptUtils.checkMinArgumentCount("log", 1, parameters);
        // A single argument is the message itself, logged at sink level 3 with no extra arguments.
        if (parameters.size() == 1) {
            InternalLogger.getLogger(this.internalLogger).log(3, execution.evaluate(parameters.get(0)).asString(), Collections.emptyList(), this.silent, this.monitored);
            return ScriptValue.UNDEFINED;
        }
        // Map the script's level code to the sink's level.
        int code = ScriptUtils.toInt(execution.evaluate(parameters.get(0)).asNumber().doubleValue());
        // Mapping: 2 gives 4, 3 gives 1, 5 gives 5, 6 gives 2; any other code, such as 0 or 4,
        // falls back to 3.
        if (code == 2) {
            level = 4;
        } else if (code == 3) {
            level = 1;
        } else if (code == 5) {
            level = 5;
        } else if (code != 6) {
            level = 3;
        } else {
            level = 2;
        }
        String message = execution.evaluate(parameters.get(1)).asString();
        // With exactly two arguments the sink gets an empty list of extras.
        if (parameters.size() == 2) {
            InternalLogger.getLogger(this.internalLogger).log(level, message, Collections.emptyList(), this.silent, this.monitored);
            return ScriptValue.UNDEFINED;
        }
        List<String> arrayList = new ArrayList<>();
        // Only positions 2 to 4 are collected; with 7 arguments min(7, 5) is 5, so indices 2, 3
        // and 4 are logged and 5 and 6 are never evaluated.
        for (int i = 2; i < Math.min(parameters.size(), 5); i++) {
            arrayList.add(execution.evaluate(parameters.get(i)).asString());
        }
        InternalLogger.getLogger(this.internalLogger).log(level, message, arrayList, this.silent, this.monitored);
        return ScriptValue.UNDEFINED;
    }
}
