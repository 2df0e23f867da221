package util

/**
 * Flags of the run-time permission requests.
 */
object PermissionFlags {

    /** Whether a denied permission that the system offers a rationale for is reported as such. */
    @JvmStatic
    var rationaleEnabled: Boolean = true
}
