package o

/**
 * Base of the project's layers (map, database and file data layers). Holds what every layer has:
 * its type and whether it is shown on the map. The binary form comes
 * from [SerializableBase]; subclasses write their own data there. Each subclass keeps its id
 * itself ([getId]/[setId]); the id given here is the one it starts with.
 */
@Suppress("UNUSED_PARAMETER")
abstract class Layer(id: String, private val type: LayerType) : SerializableBase() {

    /** Edit status of a layer, in the order the layer status spinner lists it. */
    enum class LayerStatus {
        EDITABLE,
        READ_ONLY,
        LOCKED
    }

    private var visible = false
    private var mapItem: Any? = null

    abstract fun getId(): String

    abstract fun setId(id: String)

    fun getType(): LayerType = type

    /** Title of the layer, as the project lists it. */
    abstract fun getTitle(): String

    /** Name that must be unique among the project's layers of one type. */
    open fun getName(): String = getTitle()

    /** True when all required parameters of the layer are filled. */
    abstract fun isValid(): Boolean

    /** True when the layer holds nothing to store: its required parameters are not filled. */
    fun isEmpty(): Boolean = !isValid()

    /** Locations of the layer's content, if it has any. */
    open fun getLocations(): Array<Location2>? = null

    fun isVisible(): Boolean = visible

    /** Whether the layer is shown, as the projects manager applies it to the map. */
    val enabled: Boolean?
        get() = visible

    /** Shows or hides the layer on the map. */
    fun setVisible(visible: Boolean) {
        this.visible = visible
        setActive(visible, false)
    }

    /**
     * Paints (active) or removes the layer's content on the map.
     * @param removeCache also drop what was cached for the layer
     */
    open fun setActive(active: Boolean, removeCache: Boolean) {}

    /** Key under which the layer's map item is registered. */
    fun getMapItemsKey(): String = "layer_" + type.name.lowercase() + "_" + getId()

    fun getMapItem(): Any? = mapItem

    fun setMapItem(mapItem: Any?) {
        this.mapItem = mapItem
    }

    /** Fills a list row with the layer's title, description and icon. */
    open fun fillItem(target: ListItem) {
        target.setTitle(getTitle())
    }

    /**
     * Called just before the layer is written to the project XML, so it can refresh the values
     * it writes there.
     */
    open fun beforeXmlSerialization(map: Map<String, Any>) {}

    private var source: app.TableSource? = null
    private var project: LayerStorage? = null

    /** Project that holds the layer (the storage of its files). */
    fun getProject(): LayerStorage? = project

    /** Storage of the layer's files: its project. */
    fun ioRoot(): LayerStorage? = project

    fun setIoRoot(storage: LayerStorage?) = setProject(storage)

    /**
     * Sets the project that holds the layer; a project that keeps features ([app.TableSource])
     * is also the source of a layer that has none of its own.
     */
    fun setProject(project: LayerStorage?) {
        this.project = project
        if (project is app.TableSource && source == null) {
            source = project
        }
    }

    /** Where the layer's features are kept, null for layers without a table. */
    fun getSource(): app.TableSource? = source

    fun setSource(source: app.TableSource?) {
        this.source = source
    }

    /**
     * Box around the layer's content: the south-west and north-east corners of its
     * [getLocations], null when it has none.
     */
    open fun getBoundingBox(): Array<Location2>? {
        val locations = getLocations()
        if (locations == null || locations.isEmpty()) {
            return null
        }
        return arrayOf(
                Location2(locations.minOf { it.lat }, locations.minOf { it.lon }),
                Location2(locations.maxOf { it.lat }, locations.maxOf { it.lon }))
    }

    /**
     * Shows ([active]) or hides the layer's content on the map; [force] also drops what was
     * cached for it.
     */
    open fun setLoaded(active: Boolean, force: Boolean) {
        visible = active
        setActive(active, force)
    }

    /** Puts the layer's content on the map again, so it takes its new place in the layer order. */
    open fun refreshOrder() {
        if (visible) {
            setActive(false, false)
            setActive(true, false)
        }
    }
}
