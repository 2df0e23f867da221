package o

import android.view.View

/**
 * Bottom buttons of screens.
 */
class ButtonsHelper private constructor() {

    /** Hides ([hidden]) or shows the panel [buttons]. */
    fun setHidden(buttons: View?, hidden: Boolean) {
        buttons?.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    companion object {
        @JvmField
        val instance = ButtonsHelper()
    }
}
