package o;

/**
 * Enum for representing execution modes
 */
public enum ExecutionMode {
    SYNC,
    ASYNC,
    ASYNC_WITH_DIALOG
}
