package common

/** Work that can be started again, cancelled, and released for good. */
public interface Restartable {

    /** Starts the work afresh, replacing a run still going. */
    public fun restart()

    /** Cancels the running work. */
    public fun cancel()

    /** Cancels the running work and lets it go. */
    public fun release()
}
