package com.dradenia.locus.gis.core

import common.DrawerSpaceLayout
import o.AppContext
import o.MapContent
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
        (AppContext.mapContent().getMapScreen() as? MapView)?.setParentBounds(bounds)
    }

    /**
     * Content shown in the map view, to be drawn again after a change of its layout.
     */
    fun sync(): MapContent = AppContext.mapContent()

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
