package o

/**
 * Runner of a task's work on a background thread, under the name the map loaders use
 * ([TaskRunner]: `TaskExecutor(task, host).execute()`).
 */
typealias TaskExecutor = TaskRunner
