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
}
