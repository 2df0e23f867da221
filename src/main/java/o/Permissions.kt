package o

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Android run-time permissions of the app.
 */
object Permissions {

    /** These helpers, as callers reach them. */
    val permissions: Permissions
        get() = this

    /** True when the package [packageName] holds [permission]. */
    @JvmStatic
    fun hasPermission(context: Context, packageName: String, permission: String): Boolean =
        context.packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED

    /** True when the app holds [permission]. */
    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** True when the app's manifest asks for [permission]. */
    @JvmStatic
    fun isDeclaredInManifest(context: Context, permission: String): Boolean = try {
        context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(permission) == true
    } catch (e: Exception) {
        false
    }

    /**
     * Ask the user for [permissions]; the answer comes to the activity's
     * onRequestPermissionsResult with [requestCode].
     */
    @JvmStatic
    fun request(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
