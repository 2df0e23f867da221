package o

/**
 * Outcome of an action; newState stays null and newStateReason 0 unless set.
 */
data class ActionResult(
    val result: TaskResult,
    val newState: Task.State? = null,
    val newStateReason: Int = 0
)
