package app

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Checks of the permissions granted to the application.
 */
open class PermissionHelper {

    /**
     * `true` if the permission is granted.
     */
    open fun hasPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
