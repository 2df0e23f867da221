package o

import app.DisplayCutoutController

/**
 * Immersive mode of an activity: once registered, each time its window gets the focus the system
 * bars are hidden (the layout going into the display cutout) while the activity is in immersive
 * mode, or shown again ([DisplayCutoutController]).
 */
class ActivityImmersiveModeImpl {

    fun register(activity: CoreActivity) {
        DisplayCutoutController().attach(activity)
    }

    /** Screens show the system bars unless they say otherwise. */
    fun isImmersiveMode(): Boolean = false
}
