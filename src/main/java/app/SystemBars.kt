package app

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.WindowInsetsController

object SystemBars {
    object ThemeAppearance {
        /**
         * Applies the light status and navigation bar settings of the theme to the window of the view
         *
         * @param theme the theme to apply
         * @param value a TypedValue to resolve the theme's data
         */
        @JvmStatic
        fun applyAppearance(theme: Resources.Theme, view: View, value: TypedValue = TypedValue()) {
            // Both lookups reuse value, so each result is read right after its own call. An
            // unresolved or zero attribute counts as dark.
            val lStatusBar = theme.resolveAttribute(android.R.attr.windowLightStatusBar, value, true) && value.data != 0

            val lNavigationBar = theme.resolveAttribute(android.R.attr.windowLightNavigationBar, value, true) && value.data != 0

            val iFlagTracking = mutableListOf<Int>()

            if (lStatusBar) {
                iFlagTracking.add(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            }
            if (lNavigationBar) {
                iFlagTracking.add(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
            }

            // The mask covers both flags, so an unset one is cleared, not kept. A light status bar
            // alone clears a light navigation bar. The view needs a non-null insets controller.
            view.windowInsetsController!!.setSystemBarsAppearance(
                iFlagTracking.fold(0) { acc, i -> acc or i },
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        }
    }
}
