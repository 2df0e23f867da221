package o

import java.util.Arrays

/**
 * Result data of a permissions request.
 *
 * @property requestCode    request code for permissions
 * @property permissions    requested permissions
 * @property denied         array of denied (just denied) permissions
 * @property blocked        array of blocked permissions
 */
data class ObjectInstance(
    val requestCode: Int,
    val permissions: Array<String>,
    private val denied: Array<String>,
    private val blocked: Array<String>) {

    /**
     * Check if defined permission (or first one) is permitted or not.
     * @param permission check permission result for this permission, if not set, check first one
     */
    fun isPermitted(permission: String = permissions.first()): Boolean {
        // A permission counts as permitted when it is in neither the denied nor the blocked array.
        // A permission that was never requested is therefore reported as permitted.
        return !isBlocked(permission) && !isBlockedName(permission)
    }

    /**
     * Flag if all permissions are permitted.
     * @return true in case all permission are permitted
     */
    fun allPermitted(): Boolean {
        // With an empty permissions array this returns true.
        permissions.forEach {
            if (!isPermitted(it)) {
                return false
            }
        }
        return true
    }

    /**
     * Flag if defined permission is denied or not.
     * @param permission permission to check
     * @return true if permission is denied
     */
    fun isBlocked(permission: String): Boolean {
        return denied.contains(permission)
    }

    /**
     * Flag if defined permission is blocked or not.
     * @param permission permission to check
     * @return true if permission is blocked
     */
    fun isBlockedName(permission: String): Boolean {
        return blocked.contains(permission)
    }

    /**
     * Check if the first requested permission is permitted.
     */
    fun isFirstPermitted(): Boolean {
        // This throws NoSuchElementException when permissions is empty, because the default
        // argument calls first().
        return isPermitted()
    }

    override fun toString(): String {
        // Arrays are printed element by element, since the default array string shows only a
        // reference.
        return "OnRequestPermissionsResult(requestCode=" + requestCode + ", permissions=" +
                Arrays.toString(permissions) + ", denied=" + Arrays.toString(denied) +
                ", blocked=" + Arrays.toString(blocked) + ")"
    }
}
