package app

import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class DisplayCutoutController : ActivityWindowHandler {

    override fun attach(window: ImmersiveActivity) {
        // Created once at attach and reused by every focus callback.
        val windowInsetsCompat = WindowInsetsControllerCompat(window.window, ActivityViews.root(window))

        val activity = window
        // Runs on every window focus change, so the cutout mode and bar visibility are reapplied
        // whenever focus returns.
        ActivityViews.root(activity).viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
            // In immersive mode, setup short edges mode for devices supporting hardware notch
            if (activity.isImmersiveMode) {
                // Supported only on Android P +
                if (DeviceInfo.supportsDisplayCutout) {
                    // Go under short edges.
                    activity.window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
                windowInsetsCompat.setSystemBarsBehavior(2)
                windowInsetsCompat.hide(WindowInsetsCompat.Type.systemBars())
            }
            // Not in immersive mode, back to "normally"
            else {
                // The cutout mode is changed only where DeviceInfo reports cutout support. Bar
                // visibility is restored regardless.
                if (DeviceInfo.supportsDisplayCutout) {
                    // Don't go under cutout.
                    activity.window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                }
                windowInsetsCompat.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }
}
