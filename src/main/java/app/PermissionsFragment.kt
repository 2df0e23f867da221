package app

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import util.PermissionFlags
import util.PermissionHelper
import util.PermissionsResult
import util.addFragment

/**
 * Internal fragment that process context-based check for permission
 * status as well as the appropriate request to grant it.
 */
class PermissionsFragment : Fragment() {

    // array of permissions
    private var requestedPermissions = arrayOf<String>()
    private var deniedPermissions = arrayOf<String>()
    private var rationalePermissions = arrayOf<String>()
    private var requestCode = 0

    /**
     * retainInstance keeps this fragment through configuration changes, so the pending request
     * result reaches the instance that holds the denied and rationale lists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set attribute
        retainInstance = true

        // check if we can do permissions
        if (!loadArguments()) {
            // Nothing is requested, but a result is still posted so that listeners for this
            // request code are not left waiting.
            sendResult(requestedPermissions, arrayOf())
            return
        }

        // minimal check that all permissions are defined
        for (perm in requestedPermissions) {
            // Requesting a permission missing from the manifest stops the flow with an exception
            // instead of returning a result.
            if (!PermissionHelper.isPermissionDeclared(requireActivity(), permission = perm)) {
                throw IllegalArgumentException("Permission $perm not declared in the manifest.")
            }
        }

        // get all denied permissions
        deniedPermissions = requestedPermissions.mapNotNull { perm ->
            perm.takeIf {
                !PermissionHelper
                    .hasPermission(requireActivity(), perm)
            }
        }.toTypedArray()
        // When every permission is already granted, the result is posted at once with empty arrays
        // and no dialog is shown.
        if (deniedPermissions.isEmpty()) {
            // no permission is denied, notify
            sendResult(arrayOf(), arrayOf())
            return
        }

        // check which permissions needs shows rationale
        rationalePermissions = deniedPermissions.mapNotNull { perm ->
            perm.takeIf {
                // Rationale state is recorded before the request and compared after it to detect
                // permissions the user has blocked from being asked again.
                PermissionFlags.rationaleEnabled &&
                        requireActivity().shouldShowPermissionRationale(
                            permission = it
                        )
            }
        }.toTypedArray()
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logConfig, null),
                "onCreate($savedInstanceState), rationale needed for: " +
                        "${rationalePermissions.joinToString()}, " +
                        "denied: ${deniedPermissions.joinToString()}"
            )
        }

        // do permissions request
        requestPermissions(deniedPermissions, 1357)
    }

    /**
     * Load argument passed to fragment. Return <code>true</code> only if
     * argument are prepared for request to be executed, otherwise
     * <code>false</code> will be returned and caller should handle it.
     *
     * @return <code>true</code> if arguments are prepared or <code>false</code>.
     */
    private fun loadArguments(): Boolean {
        // load request code
        requestCode = arguments?.getInt(
            "extraRequestCode"
        ) ?: -1
        // Bundle.getInt returns 0 for a missing key, so -1 comes only from null arguments.
        if (requestCode < 0) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logConfig, null),
                    "loadArguments(), invalid request code"
                )
            }
            return false
        }

        // load permissions
        requestedPermissions = arguments?.getStringArray(
            "extraPermissions"
        ) ?: arrayOf()
        if (requestedPermissions.isEmpty()) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logConfig, null),
                    "loadArguments(), no permissions defined, exiting"
                )
            }
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // log request
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logConfig, null),
                "onRequestPermissionsResult($requestCode, " +
                        "${permissions.joinToString()}, " +
                        "${grantResults.joinToString()})"
            )
        }

        // check correct value
        if (requestCode != 1357) {
            // Only the fixed code used by requestPermissions in onCreate is handled here.
            return
        }

        // split permissions
        val grantedPermissionsToRetry = mutableListOf<String>()
        val deniedPermissions = mutableListOf<String>()
        val permanentlyDeniedPermissions = mutableListOf<String>()
        // Current permission state is checked again instead of reading grantResults, and only
        // permissions that were denied before the request are checked.
        this.deniedPermissions.forEach { dp ->
            if (!PermissionHelper.hasPermission(requireActivity(), dp)) {
                // A permission that still shows a rationale can be asked for again, so it goes to
                // the negative list.
                if (PermissionFlags.rationaleEnabled && shouldShowRequestPermissionRationale(dp)) {
                    grantedPermissionsToRetry.add(dp)
                } else {
                    deniedPermissions.add(dp)
                    // A rationale shown before the request but not after it means the user chose
                    // not to be asked again.
                    if (rationalePermissions.contains(dp)) {
                        permanentlyDeniedPermissions.add(dp)
                    }
                }
            }
        }

        // notify about result
        sendResult(
            permissionsNegative = grantedPermissionsToRetry.toTypedArray(),
            permissionsSelectedNever = deniedPermissions.toTypedArray()
        )
    }

    /**
     * Send broadcast event for receivers.
     *
     * @param permissionsNegative list of negative permissions (some has never been selected)
     * @param permissionsSelectedNever never selected permissions.
     */
    private fun sendResult(
        permissionsNegative: Array<String>,
        permissionsSelectedNever: Array<String>
    ) {
        // send result
        EventBus.getDefault().post(
            PermissionsResult(
                requestCode = requestCode,
                permissions = requestedPermissions,
                rationalePermissions = permissionsNegative,
                permanentlyDeniedPermissions = permissionsSelectedNever
            )
        )

        // close
        activity?.let {
            // The fragment is removed only after the event is posted.
            dismiss(it, this)
        }
    }

    companion object {

        /**
         * The tag is derived from the joined permission list, so a request for the same permission
         * set replaces any earlier fragment.
         */
        fun newInstance(
            activity: FragmentActivity,
            permissions: Array<String>,
            requestCode: Int
        ) {
            // create fragment tag
            val fragmentTag: String = "FRAGMENT_TAG_PERMISSIONS_" +
                    permissions.joinToString().hashCode()

            // remove previous fragment
            removeFragment(activity, fragmentTag)

            // create new instance
            val result = PermissionsFragment()

            // prepare parameters
            val params = Bundle()
            // These keys must match the ones read in loadArguments.
            params.putInt("extraRequestCode", requestCode)
            params.putStringArray("extraPermissions", permissions)
            result.arguments = params

            // add fragment
            activity.addFragment(result, fragmentTag)
        }
    }

}
