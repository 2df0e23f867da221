package o

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Provides a way to request permissions.
 *
 * @param permission The permission to request
 * @param context The Context used for checking the permission
 * @param activity The Activity used for the check whose result is kept in the denied state
 */
public class PermissionRequester(
    public val permission: String,
    private val context: Context, // check granted
    private val activity: Activity, // check when denied
) : ResultSource {

    /**
     * Computed at construction, so the permission check and rationale query run as soon as the
     * object is created.
     */
    private val _state: MutableState<PermissionState> = mutableStateOf(computeState())
    override val state: PermissionState
        get() = _state.value

    internal fun setState(state: PermissionState) {
        _state.value = state
    }

    private var permissionLauncher: ActivityResultLauncher<String>? = null

    override fun request() {
        // Throws IllegalStateException until setLauncher has been called.
        permissionLauncher?.launch(permission) ?: error("ActivityResultLauncher cannot be null")
    }

    internal fun setLauncher(activityResultLauncher: ActivityResultLauncher<String>) {
        permissionLauncher = activityResultLauncher
    }

    /**
     * State never updates on its own; call this after the permission may have changed.
     */
    internal fun refresh() {
        setState(computeState())
    }

    private fun computeState(): PermissionState {
        return if (PermissionUtils.isPermissionGranted(context, permission)) {
            PermissionState.Granted
        } else {
            // Denied carries whether the activity should show a rationale before asking again.
            PermissionState.Denied(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        }
    }
}
