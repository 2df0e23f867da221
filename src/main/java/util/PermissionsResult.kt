package util

/**
 * Result of a permission request, posted on the event bus by the permissions fragment.
 * @param requestCode code the caller gave the request
 * @param permissions permissions that were asked for
 * @param rationalePermissions permissions still denied, for which a rationale may be shown
 * @param permanentlyDeniedPermissions permissions the user refused for good
 */
class PermissionsResult(
    val requestCode: Int,
    val permissions: Array<String>,
    val rationalePermissions: Array<String>,
    val permanentlyDeniedPermissions: Array<String>,
) {

    /** True when every asked permission is granted. */
    val isGranted: Boolean
        get() = rationalePermissions.isEmpty() && permanentlyDeniedPermissions.isEmpty()
}
