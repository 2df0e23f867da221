package o

/**
 * Status of one runtime permission.
 */
sealed class PermissionState {

    /**
     * The permission is granted.
     */
    object Granted : PermissionState()

    /**
     * The permission is not granted; [shouldShowRationale] tells whether to explain it before
     * asking again.
     */
    data class Denied(val shouldShowRationale: Boolean) : PermissionState()
}
