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

}
