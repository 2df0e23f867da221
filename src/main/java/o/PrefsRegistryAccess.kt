package o

/**
 * The settings registry as its callers reach it (`PrefsRegistry.instance`): all its settings live
 * in its companion.
 */
val PrefsRegistry.Companion.instance: PrefsRegistry.Companion
    get() = this

/** Setting of the style the map's tracks are drawn in. */
fun PrefsRegistry.Companion.style(): PrefsRegistry.Companion.MapTrackStylePref = mapTrackStyle

/** Tracks are drawn in their style while the map's view [state] is live (not frozen). */
fun PrefsRegistry.Companion.MapTrackStylePref.isReady(state: MapContent.ViewState): Boolean =
    !state.isFrozen()
