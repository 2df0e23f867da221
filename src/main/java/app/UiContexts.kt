package app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.inputmethodservice.InputMethodService

object UiContexts {

    /**
     * Returns the UI context wrapped by the given context: an [Activity] or an
     * [InputMethodService], or the last wrapper whose base context is missing.
     *
     * @throws IllegalArgumentException if no such context is found
     */
    fun find(context: Context): Context {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            if (current is InputMethodService) {
                return current
            }
            // A wrapper with a null base context is returned itself, so the result may be neither
            // kind of UI context.
            current = current.baseContext ?: return current
        }
        // This is reached when the chain hits a non-wrapper context before any UI context.
        throw IllegalArgumentException("Context $context is not a UiContext")
    }
}
