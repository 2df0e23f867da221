package app

/**
 * Outcome of an action on a device: [code] 0 on success, else the error's code, its [message]
 * and exception [ex].
 */
class ActionResult(val code: Int, val message: String = "", val ex: Throwable? = null) {

    val isSuccess: Boolean
        get() = code == 0

    override fun toString(): String = "ActionResult($code, $message, $ex)"

    companion object {
        fun success(message: String = ""): ActionResult = ActionResult(0, message)

        fun error(code: Int, message: String = "", ex: Throwable? = null): ActionResult =
            ActionResult(code, message, ex)
    }
}
