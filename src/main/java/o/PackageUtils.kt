package o

import android.content.Context
import android.content.pm.PackageManager

/**
 * Other apps installed on the device.
 */
object PackageUtils {

    /**
     * `true` if the app of package [packageName] is installed.
     */
    @JvmStatic
    fun isAppInstalled(ctx: Context, packageName: String): Boolean = try {
        ctx.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The same as [isAppInstalled], with the application's context. */
    @JvmStatic
    fun isAppInstalled(packageName: String): Boolean = isAppInstalled(AppContext.context, packageName)
}
