/*
 * Pairs an ErrorResult with an optional new task state and reason.
 */
package o

import app.BaseTask

data class ActionResult(
    val result: ErrorResult,
    val newState: BaseTask.State? = null,
    val newStateReason: Int = 0
)
