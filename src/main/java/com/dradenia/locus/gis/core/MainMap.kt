package com.dradenia.locus.gis.core

import o.AppContext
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
