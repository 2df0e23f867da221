package com.dradenia.locus.gis.core

import android.view.View
import android.view.ViewGroup
import common.AttributionFab
import java.lang.ref.WeakReference

/**
 * Layout of the map on the main screen: its basic components (attribution button, map scale) in
 * the container of the map's components.
 */
object MapLayout {

    /**
     * Attribution of the map with the map scale.
     */
    val attribution = Attribution()

    /**
     * The basic components are shown.
     */
    var isBasicComponents: Boolean = false
        private set

    /**
     * Show or hide the basic components of the map.
     */
    fun setBasicComponents(enabled: Boolean) {
        isBasicComponents = enabled
        attribution.refreshVisibility()
    }

    /**
     * Bottom of the container of the map's components, in its parent; 0 before one is attached.
     */
    fun getBottom(): Int = attribution.container()?.bottom ?: 0

    /**
     * Attribution button and map scale, moved by offsets from their place in the layout.
     */
    class Attribution internal constructor() {

        private var fab: WeakReference<AttributionFab>? = null
        private var scale: WeakReference<View>? = null

        /**
         * Horizontal offset in px.
         */
        var offsetX: Int = 0
            private set

        /**
         * Vertical offset in px, upwards.
         */
        var offsetY: Int = 0
            private set

        /**
         * Attach the attribution button.
         */
        fun attachFab(view: AttributionFab?) {
            fab = view?.let { WeakReference(it) }
            apply()
        }

        /**
         * Attach the map scale.
         */
        fun attachScale(view: View?) {
            scale = view?.let { WeakReference(it) }
            apply()
        }

        /**
         * Move the attribution and the scale by given offsets.
         */
        fun setOffsets(x: Int, y: Int) {
            offsetX = x
            offsetY = y
            apply()
        }

        internal fun container(): ViewGroup? =
                (fab?.get() ?: scale?.get())?.parent as? ViewGroup

        internal fun refreshVisibility() {
            val visibility = if (isBasicComponents) View.VISIBLE else View.GONE
            fab?.get()?.visibility = visibility
            scale?.get()?.visibility = visibility
        }

        private fun apply() {
            listOfNotNull(fab?.get(), scale?.get()).forEach {
                it.translationX = offsetX.toFloat()
                it.translationY = -offsetY.toFloat()
            }
            refreshVisibility()
        }
    }
}
