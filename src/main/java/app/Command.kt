/*
 * Runs a command: execute calls validateParameters(true) first and returns "T:incorrect
 * parameters" when it fails; otherwise it returns the string from the subclass's onExecute.
 */
package app

import java.io.FileNotFoundException

abstract class Command {

    @Throws(FileNotFoundException::class)
    protected abstract fun onExecute(param: Callback): String

    abstract fun setListener(listener: CommandListener)

    abstract fun validateParameters(getOnly: Boolean): Boolean

    interface Callback {
        fun onError(
            error: Int,
            detailMsg: CharSequence
        )

        fun isEnabled():Boolean
    }

    fun execute(param: Callback): String {
        var returnStr = ""
        if (!validateParameters(true)) {
            Logger4.w("execute($param), incorrect parameters")
            return "T:incorrect parameters"
        }
        try {
            returnStr = onExecute(param)
        } catch (e: Exception) {
            Logger4.e(e, "execute($param)")
            // The exception's message becomes the result, and an exception with no message yields
            // the empty string set above.
            returnStr = e.message ?: returnStr
        }
        return returnStr
    }

    companion object
}
