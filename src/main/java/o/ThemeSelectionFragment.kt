package o

import android.app.Activity

/**
 * Base of the map-theme screens (theme list, then the chosen theme's styles or layers). Opened
 * with [BaseActivity.openFragment]: shown as a dialog on large screens, else in the screen's
 * content.
 * @param T kind of theme the screen offers
 */
abstract class ThemeSelectionFragment<T> : BaseDialogFragment() {

    /** What the screen does once a theme is selected. */
    enum class Action {
        /** Go back (the host screen's back step). */
        BACK_ON_THEME_SELECTION,
        /** Close the screen. */
        CLOSE_ON_THEME_SELECTION,
        /** Stay and offer the theme's styles or layers. */
        OFFER_LAYERS
    }

    /** The screen whose back step [Action.BACK_ON_THEME_SELECTION] runs, null once detached. */
    val activityForBack: Activity?
        get() = activity

    /** Closes the screen: dismisses the dialog or takes the fragment off the back stack. */
    fun closeDialog() {
        if (!isAdded) {
            return
        }
        if (showsDialog) {
            dismissAllowingStateLoss()
        } else {
            parentFragmentManager.popBackStack()
        }
    }
}
