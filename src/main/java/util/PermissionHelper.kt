package util

import android.content.Context
import o.Permissions

/**
 * Checks of the app's run-time permissions, as the permissions fragment asks them.
 */
object PermissionHelper {

    /** True when the app's manifest declares [permission]. */
    fun isPermissionDeclared(context: Context, permission: String): Boolean =
        Permissions.isDeclaredInManifest(context, permission)

    /** True when the app holds [permission]. */
    fun hasPermission(context: Context, permission: String): Boolean =
        Permissions.isGranted(context, permission)
}
