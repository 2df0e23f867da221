/*
 * Receives log calls carrying a numeric level, a message, extra string arguments, and silent and
 * monitored flags.
 */
package o;

import java.util.List;

public interface LoggerSink {
    void log(int level, String message, List<String> args, boolean silent, boolean monitored);
}
