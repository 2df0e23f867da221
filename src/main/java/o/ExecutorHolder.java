/*
 * Holds the shared ExecutorProvider in a volatile field that starts as an ExecutorFactory, so
 * every thread reads the current reference.
 */
package o;

public final class ExecutorHolder {
    private static final ExecutorProvider DEFAULT = new ExecutorFactory(null);
    private static volatile ExecutorProvider executor = DEFAULT;

    public static ExecutorProvider getExecutor() {
        return executor;
    }
}
