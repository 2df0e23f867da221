package o

import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

/**
 * Applications installed on the device.
 */
object PackageRegistry {

    /** Look-up of the installed packages. */
    @JvmField
    val provider = Provider()

    class Provider {

        /**
         * True if the package [packageName] is installed in version [minVersion] or newer.
         */
        fun hasPackage(packageName: String, minVersion: Int): Boolean {
            return try {
                val info = AppContext.get().packageManager.getPackageInfo(packageName, 0)
                PackageInfoCompat.getLongVersionCode(info) >= minVersion
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
