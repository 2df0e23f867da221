package app

import android.view.KeyEvent

/**
 * Key event handler node, which is organized as two independent handlers.
 */
class KeyEventHandlerNode constructor(
    /**
     * Handler used by [onFirstKeyEvent].
     */
    var firstHandler: (KeyEventWrapper.() -> Boolean)?,
    /**
     * Handler used by [onSecondKeyEvent].
     */
    var secondHandler: (KeyEventWrapper.() -> Boolean)?
) : UiModifier.Node(), KeyEventListener {

    /**
     * A null handler yields false, reporting the event as not consumed; the raw event is wrapped
     * anew on every call before invoking.
     */
    override fun onFirstKeyEvent(event: KeyEvent): Boolean {
        return firstHandler?.invoke(KeyEventWrapper.wrap(event)) ?: false
    }

    override fun onSecondKeyEvent(event: KeyEvent): Boolean {
        return secondHandler?.invoke(KeyEventWrapper.wrap(event)) ?: false
    }
}
