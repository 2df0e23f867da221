package o

import android.view.View

/**
 * Shows and hides views with an animation of a property.
 */
object Fades {

    @JvmStatic
    fun fadeIn(view: View?, property: AnimConfig.AnimProperty) {
        view?.showAnimated(property.type)
    }

    @JvmStatic
    fun fadeOut(view: View?, property: AnimConfig.AnimProperty) {
        view?.hideAnimated(property.type)
    }
}
