package o

/**
 * Result of a queued action's work: [result] and, when the action isn't done yet, the [state]
 * its task goes to with [progress].
 */
class ExecuteResult @JvmOverloads constructor(
    val result: ErrorResult,
    val state: app.BaseTask.State? = null,
    val progress: Int = 0
)
