/*
 * Stand-in for the ANT+ device search of the ANT+ plugins (the ANT radio service's search dialog
 * for one type of ANT+ sensor): the ANT+ plugin library is not in this build. Called from the
 * connect-new-sensor dialog only when the ANT radio service is installed (AntSupport): no search
 * runs and no device is chosen; the request is logged.
 */
package o

import app.Logger4

class AntDeviceChooser private constructor() {

    /** Search for an ANT+ sensor of [type]: nothing is searched here. */
    fun show(type: SensorType) {
        Logger4.w("AntDeviceChooser", "show($type), ANT+ device search is not available")
    }

    companion object {
        val instance = AntDeviceChooser()
    }
}
