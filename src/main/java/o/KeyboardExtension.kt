package o

import common.KeyboardVisibilityListener

/**
 * An activity that follows the soft keyboard: whether it is shown, and its changes
 * ([onKeyboardVisibilityChanged]).
 */
interface KeyboardExtension : KeyboardVisibilityListener {

    /** The keyboard is shown now. */
    val isKeyboardVisible: Boolean

    /** Starts following the keyboard of [keyboardExtensionCompatActivity]. */
    fun registerKeyboardExtension(keyboardExtensionCompatActivity: CoreActivity)
}
