/*
 * Switches a host's window to edge-to-edge drawing and then keeps the host's views adjusted to the
 * current system bar insets. applyEdgeToEdge turns off decor fitting and picks a display cutout
 * mode. It then collects insets from the activity's content view in the host's lifecycle scope.
 * Each emission is written to the shared state flow before the views are adjusted and the host is
 * notified.
 */
package app

import android.app.Activity
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EdgeToEdgeController(
    override val state: MutableStateFlow<SystemBarInsets> =
        MutableStateFlow(SystemBarInsets.none()),
) : EdgeToEdgeDelegate {
    @Suppress("DEPRECATION")
    fun applyEdgeToEdge(host: EdgeToEdgeHost) {
        // Nothing happens unless the host opts in; the host must also be an Activity and a
        // LifecycleOwner, or the casts below throw.
        if (host.isEdgeToEdge()) {
            WindowDecor.setDecorFitsSystemWindows(host.getWindow(), false)

            // The cutout mode is only set where the ApiLevel flag allows it.
            if (ApiLevel.supportsDisplayCutout) {
                host.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    if (host.hasLayoutInDisplayCutout()) {
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    } else {
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                    }
            }

            // Every inset change is stored, applied to the host's views and reported back to the host.
            InsetsFlow
                .observe(ActivityViews.contentView(host as Activity))
                .onEach { rawInsets ->
                    state.value =
                        if (host.isImmersiveMode()) {
                            // In immersive mode, zero insets are stored, so views get no padding
                            // for the bars.
                            SystemBarInsets.none()
                        } else {
                            rawInsets
                        }
                    InsetsApplier.applyInsets(
                        host,
                        ActivityViews.contentView(host as Activity),
                        host.getViewsForTopInsets(),
                        host.getViewsForBottomInsets()
                    )

                    // The host receives the stored value, so an immersive host sees none rather
                    // than the raw insets.
                    host.onInsetsChanged(state.value)
                    host.refreshSystemBarsColors()
                }
                .launchIn((host as LifecycleOwner).lifecycleScope)
        }
    }
}
