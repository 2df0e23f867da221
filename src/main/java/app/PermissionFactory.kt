package app

/**
 * Creates the helper for permissions.
 */
object PermissionFactory {

    @JvmStatic
    fun create(): PermissionHelper = PermissionHelper()
}
