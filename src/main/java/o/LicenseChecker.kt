package o

import android.content.Context
import app.LicenseManager

/**
 * Readies the licence state for a screen opened from outside (a link): the licence stored by the
 * licence manager is read into the holder the screens read. The check against the licence server
 * runs when the main screen starts ([LicenseManager.onMainActivityInitialized]).
 */
object LicenseChecker {

    val instance: LicenseChecker
        get() = this

    fun check(ctx: Context) {
        LicenseHolder.get().data = LicenseManager.readStoredLicense()?.let { License.from(it) }
    }
}
