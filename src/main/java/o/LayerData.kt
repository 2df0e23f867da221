package o

/**
 * Layer with features of its own (a database layer or a file data layer), which the project loads
 * onto the map and keeps in the layer order.
 */
interface LayerData {

    /** Shows ([active]) or hides the layer's content on the map. */
    fun setLoaded(active: Boolean, force: Boolean)

    /** Puts the layer's content on the map again in its place in the layer order. */
    fun refreshOrder()

    /** Editing state of a layer's features: in the order of the layer's edit modes ([app.LayerDb.EditMode]). */
    enum class Status {
        EDITABLE,
        READ_ONLY,
        LOCKED
    }
}
