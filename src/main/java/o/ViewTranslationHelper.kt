/*
 * Forwards a translation callback unchanged to the View's setViewTranslationCallback.
 */
package o

import android.view.View
import android.view.translation.ViewTranslationCallback

object ViewTranslationHelper {

    fun setTranslationCallback(view: View, callback: ViewTranslationCallback) {
        view.setViewTranslationCallback(callback)
    }
}
