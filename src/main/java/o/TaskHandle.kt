package o

/**
 * A running task as its work sees it: whether it was cancelled, and its progress.
 */
class TaskHandle {

    @Volatile
    var isCancelled = false

    @Volatile
    var progress = 0
}
