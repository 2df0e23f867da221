package com.dradenia.locus.gis.core

import common.DrawerSpaceLayout
import o.AppContext
import o.MapView
import o.MapViewListener
import o.mapSession

/**
 * Map of the main screen, as its panels reach it: the listeners of its selection and the
 * content drawn over it.
 */
class MainMap {

    /**
     * The map itself (the view shows this map).
     */
    val map: MainMap
        get() = this

    /**
     * Listeners of the map: they hear of the changes of the map's selection.
     */
    val listeners = Listeners()

    /**
     * Content drawn over the map.
     */
    val content = Content()

    /**
     * Lays the components of the map view (compass, bottom bar) out in the area that the panels
     * of the screen leave free ([bounds]).
     */
    fun setParentBounds(bounds: DrawerSpaceLayout) {
        view()?.setParentBounds(bounds)
    }

    /**
     * The map as its view shows it, to be drawn again ([redraw]) after a change of its layout.
     */
    fun sync(): MainMap = this

    /**
     * Draws the map view again.
     */
    fun redraw() {
        view()?.invalidate()
    }

    // the map view that shows the main map
    private fun view(): MapView? = AppContext.mapContent().getMapScreen() as? MapView

    /**
     * Registry of the map's listeners, kept by the selection of the map.
     */
    class Listeners {

        fun register(listener: MapViewListener) {
            AppContext.mapSession.selection.addListener(listener)
        }

        fun unregister(listener: MapViewListener) {
            AppContext.mapSession.selection.removeListener(listener)
        }
    }

    /**
     * Content over the map: the drawer of new geometries.
     */
    class Content {

        val geometryDrawer
            get() = AppContext.geometryDrawer
    }
}
