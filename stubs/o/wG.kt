/*
 * Stand-in for the ANT+ plugin library's PccReleaseHandle (com.dsi.ant.plugins.antplus.pccbase,
 * shrunk to wG in the app): the handle of a request for access to an ANT+ device. close() cancels
 * the request while the plugin searches, else releases the access granted (the device stand-in
 * sends no more data). The ANT+ plugin library is not served on Maven Central.
 */
package o

import java.util.concurrent.Future

class wG<T : wy> internal constructor() {

    // the plugin's search in progress
    internal var search: Future<*>? = null

    // the device to which access was granted
    private var device: T? = null

    private var closed = false

    /** The plugin granted access to [device]; false when the handle was closed before. */
    @Synchronized
    internal fun grant(device: T): Boolean {
        if (closed) {
            return false
        }
        this.device = device
        return true
    }

    @Synchronized
    fun close() {
        closed = true
        search?.cancel(false)
        device?.releaseAccess()
        device = null
    }
}
