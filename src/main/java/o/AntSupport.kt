package o

import android.content.Context
import android.content.pm.PackageManager

/**
 * Tells whether ANT+ sensors can be used: the device's ANT radio service must be installed.
 */
object AntSupport {

    /** Package of the ANT radio service. */
    private const val ANT_RADIO_SERVICE = "com.dsi.ant.service.socket"

    /** True if the ANT radio service is installed. */
    fun isAvailable(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(ANT_RADIO_SERVICE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
