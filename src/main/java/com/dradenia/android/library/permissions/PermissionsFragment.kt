package com.dradenia.android.library.permissions

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import org.greenrobot.eventbus.EventBus

import util.PermissionFlags
import util.PermissionHelper
import util.PermissionsResult
import util.addFragment
import util.removeFragment
import app.Logger4

/**
 * Fragment class to provide support for Android Run Time permissions. As all communication
 * with permissions is based on callbacks, we have to use fragment mechanism to handle
 * requests and communication.
 */
class PermissionsFragment : Fragment() {

    /**
     * Results are posted on the EventBus as PermissionsResult carrying the caller's requestCode.
     * They are never returned directly.
     */
    companion object {

        /**
         * Simple method to create request for permission check.
         * @param act activity where the fragment handling the request is added.
         * @param permissions permissions to check.
         * @param requestCode application defined request code to identify this commit later
         * when result would arrive. Must not be negative.
         */
        fun request(act: FragmentActivity, permissions: Array<String>, requestCode: Int) {

            // init fragment and create new fragment
            val fragment = PermissionsFragment()

            // update arguments
            val args = Bundle()
            // These keys must match the ones read in loadArguments().
            args.putInt("extraRequestCode", requestCode)
            args.putStringArray("extraPermissions", permissions)
            fragment.arguments = args

            // commit fragment to activity
            act.addFragment(fragment, "FRAGMENT_TAG_PERMISSIONS")
        }
    }

    /**
     * Request code for this permission request.
     */
    private var requestCode: Int = 0

    /**
     * Array with permissions to check and request.
     */
    private lateinit var permissions: Array<String>

    /**
     * Array with all [permissions] which were denied.
     */
    private var deniedPermissions = arrayOf<String>()

    /**
     * Array with permissions which were denied and are flagged for rationale needed.
     */
    private var rationalePermissions = arrayOf<String>()


    // EVENTS //


    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Retaining the instance keeps the loaded arguments and denied lists alive while the
        // activity is recreated during the system permission dialog.
        super.onCreate(savedInstanceState)

        // prepare fragment
        setRetainInstance(true)

        // load arguments and check them
        if (!loadArguments()) {
            dispatchResult(permissions, arrayOf())
            return
        }

        // check if all permissions are declared in the manifest
        for (curPerm in permissions) {
            // An undeclared permission is treated as a programming error and throws instead of
            // being reported as denied.
            if (!PermissionHelper.isPermissionDeclared(requireActivity(), permission = curPerm)) {
                throw IllegalArgumentException("Permission $curPerm not declared " +
                        "in the manifest.")
            }
        }

        // filter permissions to start with (that one, which we don't have)
        deniedPermissions = permissions
                .filter { curPerm -> !PermissionHelper.hasPermission(requireActivity(), curPerm) }
                .toTypedArray()

        // Everything is already granted, so both result arrays are empty and the fragment removes
        // itself without asking.
        if (deniedPermissions.isEmpty()) {
            // we have all needed permissions, return now
            dispatchResult(emptyArray(), emptyArray())
        } else {
            // check rationale use
            rationalePermissions = deniedPermissions
                    .filter {
                        // Captured before the request so onRequestPermissionsResult() can tell
                        // which permissions had rationale earlier. After a permanent refusal this
                        // check returns false.
                        PermissionFlags.rationaleEnabled && shouldShowRequestPermissionRationale(it)
                    }.toTypedArray()

            // log it
            Logger4.d("onCreate($savedInstanceState), rationale needed for: " +
                    "$rationalePermissions")

            // we have denied permissions, first call a standard request
            if (!rationalePermissions.isEmpty()) {
                // rationale available, request normal permissions
                requestPermissions(deniedPermissions, 1357)
            } else {
                // we can not show rational, or we don't want, request normal permissions
                requestPermissions(deniedPermissions, 1357)
            }
        }
    }

    /**
     * Load all needed arguments and fill everything in class as well.
     * @return <b>True</b> if everything is OK
     */
    private fun loadArguments(): Boolean {

        // load request code
        requestCode = arguments?.getInt("extraRequestCode") ?: -1
        // loaded before the code is checked: a refused request reports them as not granted
        permissions = arguments?.getStringArray("extraPermissions") ?: arrayOf()
        // -1 stands for missing arguments, which is why callers must pass a non-negative code.
        if (requestCode < 0) {
            Logger4.e(null, "loadArguments(), invalid request code")
            return false
        }

        // check permissions
        // An empty array also covers missing arguments.
        if (permissions.isEmpty()) {
            Logger4.e(null, "loadArguments(), no permissions defined, exiting")
            return false
        }

        // all OK
        return true
    }

    /**
     * grantResults is not used. Each initially denied permission is checked again with
     * hasPermission().
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray) {

        // check request code
        if (requestCode != 1357) {
            // 1357 is the code used by requestPermissions() in onCreate(); other codes are
            // ignored.
            return
        }

        // load data required for notification
        val previousRationalePermissions = arrayListOf<String>()
        val rationalePermissions = arrayListOf<String>()
        val permanentlyDeniedPermissions = arrayListOf<String>()

        // check denied again with rationale
        deniedPermissions.forEach { curPerm ->

            // permission must be denied
            if (!PermissionHelper.hasPermission(requireActivity(), curPerm)) {

                // permission has been denied, check if we can use rationale
                if (PermissionFlags.rationaleEnabled &&
                        shouldShowRequestPermissionRationale(curPerm)) {
                    // Still denied, but the system would show a rationale, so the user may be
                    // asked again.
                    rationalePermissions.add(curPerm)
                } else {
                    // refused by user forever
                    permanentlyDeniedPermissions.add(curPerm)

                    // check if we had rationale
                    if (this.rationalePermissions.contains(curPerm)) {
                        previousRationalePermissions.add(curPerm)
                    }
                }
            }
        }

        // notify result
        dispatchResult(rationalePermissions.toTypedArray(),
                permanentlyDeniedPermissions.toTypedArray())
    }

    /**
     * Dispatch event with result of permission request to listeners.
     * @param rationalePermissions permissions that not granted by user and rationale screen
     * shall be displayed.
     * @param permanentlyDeniedPermissions permissions that not granted by user and user
     * refused that there permissions forever.
     */
    private fun dispatchResult(rationalePermissions: Array<String>,
                               permanentlyDeniedPermissions: Array<String>) {

        // dispatch on event bus
        EventBus.getDefault().post(PermissionsResult(
                requestCode,
                this.permissions,
                rationalePermissions,
                permanentlyDeniedPermissions))

        // remove this fragment
        activity?.let { act ->
            act.removeFragment(this)
        }
    }
}
