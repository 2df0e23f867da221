package o

abstract class TypedMapSource<T : CapabilitiesDocument>(val document: T) :
    MapSource(document.id().hashCode().toString(), LoadingMode.ALWAYS_LAZY) {

    /**
     * The title always comes from the document, and assignments are ignored.
     */
    override var title: String
        get() {
            return document.title()
        }
        set(value) {}

    abstract fun calibrations(): List<Calibration>

    /** Layer the source is shown in, `null` while none. */
    var layer: MapLayer? = null
        private set

    /** The source is shown in [layer] from now on (see [prepare]). */
    fun attach(layer: MapLayer) {
        this.layer = layer
        prepare(layer)
    }

    /** The source is no longer shown in a layer. */
    fun detach() {
        layer = null
    }

    /** Lowest zoom level of the source: that of its first calibration (0 without any). */
    open val minZoom: Int
        get() = calibrations().firstOrNull()?.zoomLevel() ?: 0
}
