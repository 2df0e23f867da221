package o

/**
 * Group of track marks layers.
 */
class LayerGroup(val layers: Array<TrackMarksLayer>) {

    /**
     * Index of this group.
     */
    var index = 0

    /**
     * Objects within this group.
     */
    var objects: Array<MapItemLayer> = arrayOf()

    /**
     * Identifier of image resource for this group.
     */
    var imageRes: Int = 0
        private set

    /**
     * Index of the primary layer of this group, the same as [index].
     */
    var first: Int
        get() = index
        set(value) {
            index = value
        }

    /**
     * Layers of this group.
     */
    fun layers(): Array<TrackMarksLayer> = layers

    /**
     * Set objects drawn with this group (its warnings).
     */
    fun setItems(items: Array<MapItemLayer>) {
        objects = items
    }

    init {
        try {
            // The icon comes from the first layer's icon key (the app's drawable of that name). An
            // empty layers array or a failed lookup is caught and leaves imageRes at
            // 0.
            imageRes = ResourceUtils.imageResId(this.layers.first().iconKey)
        } catch (e: Exception) {
            // image resource stays 0
        }

    }
}
