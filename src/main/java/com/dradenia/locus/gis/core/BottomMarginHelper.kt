package com.dradenia.locus.gis.core

import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * Bottom margin of the map's components at the bottom of the screen, so they stay above the
 * bottom sheet.
 */
object BottomMarginHelper {

    private val views = ArrayList<WeakReference<View>>()

    /**
     * Current bottom margin in px.
     */
    var bottomMargin: Int = 0
        private set

    /**
     * Add a view that keeps the bottom margin.
     */
    @Synchronized
    fun register(view: View) {
        views.add(WeakReference(view))
        apply(view)
    }

    /**
     * Set the bottom margin; [refresh] applies it.
     */
    fun setBottomMargin(margin: Int) {
        bottomMargin = margin
    }

    /**
     * Apply the bottom margin to the views.
     */
    @Synchronized
    fun refresh() {
        views.removeAll { it.get() == null }
        views.forEach { ref -> ref.get()?.let { apply(it) } }
    }

    private fun apply(view: View) {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (lp.bottomMargin != bottomMargin) {
            lp.bottomMargin = bottomMargin
            view.layoutParams = lp
        }
    }
}
