package o

import common.AppHolder

/** Setting of the map's rotation (on, off), as the app's holder gives it. */
val AppHolder.mapRotation: MapRotationPreference
    get() = PrefsRegistry.mapRotation

/** The map themes as the app's holder gives them. */
val AppHolder.mapTheme: MapThemeState
    get() = MapThemeState

/** The map's drawing as the app's holder gives it. */
val AppHolder.mapRenderer: MapRendererState
    get() = MapRendererState

/**
 * The map theme in use: [reset] reads it again (its files changed), the vector tiles drawn with
 * it are dropped.
 */
object MapThemeState {

    fun reset() {
        LocalThemeManager.refresh(false)
        LocalThemeManager.notifyChanged()
    }
}

/** Drawing of the main map: [reload] drops what is drawn and draws the map again. */
object MapRendererState {

    fun reload() {
        AppContext.mapContent().clearCache()
        AppContext.mapContent().redraw()
    }
}
