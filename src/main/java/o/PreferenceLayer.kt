package o

abstract class PreferenceLayer(
    fragmentName: String,
    mediaItem: LayerSection
) : LayerItem(fragmentName, mediaItem, null, 4, null) {

    /**
     * Is layer enabled.
     *
     * @return `true` if layer is enabled.
     */
    override fun isEnabled(): Boolean = AppContext.prefs()
        .check(key)

    /**
     * Key of this layer, made of its group name and its id.
     */
    val key: String
        get() = group()!!.name() + "|" + layerId()

    abstract fun update(currState: Boolean, state: Boolean)

    fun save() {
        applyTo(AppContext.prefs()
            .find(key))
    }

    /**
     * Applies the order of this layer within its group to [mapItem].
     */
    fun applyTo(mapItem: MapItemLayer?) {
        // A null mapItem leaves everything unchanged.
        if (mapItem != null) {
            val index = group()!!.layers().indexOf(this)
            // The first layer gets order 501. A layer missing from its group gets indexOf -1,
            // which gives 500.
            val menuOrder = index + 500 + 1
            if (mapItem is OverlayGroup) {
                mapItem.placeGroup(menuOrder)
            } else {
                mapItem.placeItem(menuOrder)
            }
            mapItem.setOrder(menuOrder)
        }
    }
}
