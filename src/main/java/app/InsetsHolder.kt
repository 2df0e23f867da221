package app

import androidx.core.view.WindowInsetsCompat

/**
 * Holder of the window insets that an insets listener keeps up to date: the insets in force, and
 * the insets an IME animation starts from and goes to.
 */
interface InsetsHolder {

    /**
     * Whether the insets are consumed here, so that child views do not receive them.
     */
    fun isVisible(): Boolean

    /**
     * Takes the given insets as the ones in force.
     */
    fun update(insets: WindowInsetsCompat)

    /**
     * Takes the given insets as the ones an IME animation starts from.
     */
    fun hide(insets: WindowInsetsCompat)

    /**
     * Takes the given insets as the ones an IME animation goes to.
     */
    fun record(insets: WindowInsetsCompat)
}
