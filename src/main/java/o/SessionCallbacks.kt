package o

interface SessionCallbacks {
    /**
     * addLayer and track default to no-ops; implementers may skip them.
     */
    fun addLayer(layer: MapLayer) {
    }

    fun clear()

    fun refresh()

    fun setEnabled(enabled: Boolean)

    fun setFlag(flag: Boolean)

    fun setFlags(enabled: Boolean, value: Boolean)

    fun show()

    fun track(location2: Location2, flag: Boolean) {
    }
}
