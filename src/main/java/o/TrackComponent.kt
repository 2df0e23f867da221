package o

/** Lists of the app's actions that settings start from ([AppContext.trackComponent]). */
class TrackComponent {

    /** IDs of the registered actions, in the order of registration (the panel's defaults). */
    fun trackIdList(): TrackIdList = TrackIdList().apply { addAll(MenuRegistry.ids()) }
}

/** The [TrackComponent] of the app. */
fun AppContext.trackComponent(): TrackComponent = TrackComponent()
