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

    /**
     * `true` if the app of package [packageName] is installed in version code [minVersionCode] or
     * a later one.
     */
    @JvmStatic
    fun check(ctx: Context, packageName: String, minVersionCode: Int): Boolean = try {
        val info = ctx.packageManager.getPackageInfo(packageName, 0)
        androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(info) >= minVersionCode
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Opens the store page of package [packageName], where the user can install it. */
    @JvmStatic
    fun install(ctx: Context, packageName: String) {
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW,
            android.net.Uri.parse("market://details?id=$packageName"))
        if (intent.resolveActivity(ctx.packageManager) == null) {
            intent.data = android.net.Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        }
        if (ctx !is android.app.Activity) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
