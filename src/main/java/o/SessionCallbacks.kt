package o

interface SessionCallbacks {
    /**
     * Every callback defaults to a no-op; implementers override the ones they follow.
     */
    fun addLayer(layer: MapLayer) {
    }

    fun clear() {}

    fun refresh() {}

    fun setEnabled(enabled: Boolean) {}

    fun setFlag(flag: Boolean) {}

    fun setFlags(enabled: Boolean, value: Boolean) {}

    fun show() {}

    fun track(location2: Location2, flag: Boolean) {
    }

    fun onLocationChanged(loc: Location2?, fromService: Boolean) {}

    fun onMapLayerChanged(layer: MapLayer) {}

    fun onLayersUpdated(resetInternal: Boolean, fromService: Boolean) {}

    fun onLayersChanged(fromDataMgr: Boolean) {}

    fun onSelectionChanged(byUser: Boolean) {}

    fun onStart() {}

    fun onStop() {}

    fun onDestroy() {}

    /** A new location of the session; [justCentering] when the map only centred on it. */
    fun onNewLocation(loc: android.location.Location, justCentering: Boolean) {}

    /** The session's location source was turned on or off. */
    fun onStateChanged(enabled: Boolean) {}

    fun onStarted() {}

    fun onPaused() {}

    fun onStopped() {}

    /** Tracking of the location turned on or off. */
    fun onTrackingChanged(active: Boolean) {}

    /** The location source gained or lost its fix; [notify] when the user is told. */
    fun onFixChanged(fixed: Boolean, notify: Boolean) {}

    /** The map's state changed: what shows it is brought up to date. */
    fun onUpdate() {}

    /** The map reached its largest ([enableTopZoom]) or smallest ([enableBottomZoom]) zoom. */
    fun onEnabledChanged(enableTopZoom: Boolean, enableBottomZoom: Boolean) {}

    /** Rotation of the map with the heading turned on or off. */
    fun onRotationStateChanged(isActive: Boolean) {}
    /** The map content of the session is ready (attached to its view, or changed). */
    fun onSessionReady() {}

    /** New location on the map; [isMaster] when it comes from the main location source. */
    fun onLocationUpdated(location: Location2, isMaster: Boolean) {}

    /** The map is touched ([isActive]) or no longer; [byUser] when the user touches it. */
    fun onTouchStateChanged(isActive: Boolean, byUser: Boolean) {}

    /** The map's layers were shown or hidden. */
    fun onLayerVisibility(enabled: Boolean) {}

    /** The map takes touches or no longer. */
    fun onInteractiveChanged(interactive: Boolean) {}

    /** A view shows the map now. */
    fun onMapLoaded() {}

    /** No view shows the map any longer. */
    fun onMapUnloaded() {}
}
