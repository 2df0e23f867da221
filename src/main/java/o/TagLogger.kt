package o

import app.Logger4

/** Logs under a category tag. */
object TagLogger {
    fun log(throwable: Throwable?, tag: String, msg: String) = Logger4.d(throwable, tag, msg)
    fun logError(throwable: Throwable?, tag: String, msg: String) = Logger4.e(throwable, tag, msg)
}
