package o

/**
 * Why a task is removed from the tasks queue.
 */
enum class RemoveReason {
    /** Its row in the tasks list was swiped away. */
    SWIPE,
    /** The list's clear button removed all tasks that may be removed. */
    REMOVE_ALL,
    /** It expired before it was added. */
    TIMEOUT,
    /** Removed by the app, not tracked. */
    UNTRACEABLE,
    /** Its "read more" button was clicked. */
    AFTER_CLICK
}
