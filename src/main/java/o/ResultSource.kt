package o

/**
 * Source of a permission's state that can ask the user for it.
 */
interface ResultSource {

    /**
     * The current state of the permission.
     */
    val state: PermissionState

    /**
     * Asks the user for the permission.
     */
    fun request()
}
