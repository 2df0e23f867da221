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

    /** Menu entries of the add-ons installed beside the application. */
    open fun addons(): o.AddonMenus = o.AddonMenus

    companion object {
        private val helper: PermissionHelper by lazy { PermissionFactory.create() }

        /** The application's helper. */
        @JvmStatic
        fun instance(): PermissionHelper = helper
    }
}
