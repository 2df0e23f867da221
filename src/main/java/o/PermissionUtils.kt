package o

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.app.Activity
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.Logger4

/**
 * Helper for checking and requesting permissions.
 */
object PermissionUtils {

    fun isPermissionGranted(context: Context, permission: String): Boolean {
        // Checks only the app behind the given context.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Check if given permission is included in manifest and it's granted.
     * @param packageName package name to check
     * @param permission permission to look for
     * @return `true` if requested permission is granted
     */
    fun isPermissionGranted(context: Context, packageName: String, permission: String): Boolean {
        try {
            // read package manager
            val pm = context.packageManager

            // get all package info values and check if there is requested permission in manifest
            val pInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            // This is null when the package's manifest requests no permissions.
            val requestedPermissions = pInfo.requestedPermissions
            // requestedPermissionsFlags runs parallel to requestedPermissions, so the index found
            // in one applies to the other.
            if (requestedPermissions != null && ArrayUtils3.containsElement(requestedPermissions, permission)) {
                // we have permissions, check if is allowed, get index
                val index = ArrayUtils3.indexOfString(requestedPermissions, permission, false)

                // ensure that provided permissions really exists on device!
                try {
                    // The result is discarded. The call only proves the permission is defined on
                    // this device, since an unknown one throws NameNotFoundException.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        pm.getPermissionInfo(permission, 0).protection
                    } else {
                        @Suppress("DEPRECATION")
                        pm.getPermissionInfo(permission, 0).protectionLevel
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null), "Permission $permission does not exists!")
                    }
                    return false
                }

                // check if app knows that we have this permission
                return (pInfo.requestedPermissionsFlags[index] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0
            } else {
                // permission is not allowed by app
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                        "isPermissionGranted($context, $packageName, $permission), app does not have this permission")
                }
                return false
            }
        } catch (e: Exception) {
            // Any failure, including an unknown package, counts as not granted.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logger, null), "isPermissionGranted($context, $packageName, $permission)")
            }
            return false
        }

    }

    /**
     * Check if all given permissions are granted.
     */
    fun arePermissionsGranted(context: Context, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            // Stops at the first denied permission. An empty array counts as all granted.
            if (!isPermissionGranted(context, permission)) {
                return false
            }
        }
        return true
    }

    fun Activity.requestPermissions(
        permissions: Array<String>,
        requestCode: Int
    ) {
        // The request is posted, so it runs later on the UI handler and not before this function
        // returns.
        UiHandler.post {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
    }

    /**
     * Checks if the application with the given [packageName] declares the specified [permission]
     * in its manifest.
     */
    fun Context.hasPermissionForPackage(packageName: String = this.packageName, permission: String): Boolean {
        val perms = getRequestedPermissions(packageName)
        // false when the package is missing or requests no permissions.
        return perms?.let { it.contains(permission) } ?: false
    }

    /**
     * Returns an array of permissions declared by the application.
     * Returns `null` if no package with name [packageName] was found.
     */
    fun Context.getRequestedPermissions(packageName: String): Array<String>? {
        return try {
            val app = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            // null when the package requests no permissions.
            app?.requestedPermissions
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

}
