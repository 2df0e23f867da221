package o

import o.MainActivityHost as MainActivity

/**
 * Opener of the GNSS manager screen, which the main menu's action 10306 ([GnssManagerAction])
 * starts on the main screen: the Compose `ContentFragment` (cards of the receiver, system, NTRIP
 * and devices) in place of the main screen's content.
 */
object GnssManagerScreen {

    fun open(activity: MainActivity) {
        ContentFragment.show(activity as HostActivity)
    }
}
