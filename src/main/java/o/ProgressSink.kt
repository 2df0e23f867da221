package o

/**
 * Where a task publishes its progress: values while it runs ([write]), then one end, the final
 * value ([finish]) or an error ([fail]); [state] tells whether it still runs.
 */
interface ProgressSink<T> {

    /**
     * State of a sink; [Running] until the task is finished or failed.
     */
    interface ProgressState {

        /** The task still runs, so values may still be written. */
        object Running : ProgressState
    }

    /** Publishes [value], the progress of the running task. */
    fun write(value: T)

    /** Ends the task with [errorResult]. */
    fun fail(errorResult: ErrorResult)

    /** Ends the task with its final [value]. */
    fun finish(value: T)

    /** Current state of the sink. */
    fun state(): ProgressState
}
