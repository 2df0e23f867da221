package o

/** The queued actions' name of [ActionResult]: the result of an action's work. */
typealias ExecuteResult = ActionResult
