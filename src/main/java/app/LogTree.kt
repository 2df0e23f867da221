/*
 * Timber debug tree that prints priority, tag and message to standard output.
 */
package app

import timber.log.Timber

class LogTree : Timber.DebugTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        println("P$priority, $tag, msg: $message")
    }
}
