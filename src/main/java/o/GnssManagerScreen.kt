package o

import app.Logger4
import o.MainActivityHost as MainActivity

/**
 * Opener of the GNSS manager screen, which the main menu's action 10306 ([GnssManagerAction])
 * starts on the main screen. The screen, the Compose `ContentFragment` (cards of the receiver,
 * system, NTRIP and devices), is not in the build, so nothing is opened.
 */
object GnssManagerScreen {

    fun open(activity: MainActivity) {
        Logger4.w("GnssManagerScreen", "open($activity), the GNSS manager screen is not built")
    }
}
