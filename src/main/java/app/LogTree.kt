package app

import o.bSa

class LogTree : bSa.read() {
    /**
     * Writes to standard output; t is never printed.
     */
    override fun RemoteActionCompatParcelizer(priority: Int, tag: String?, message: String, t: Throwable?) {
        println("P$priority, $tag, msg: $message")
    }
}
