package o

import android.content.Intent
import app.MapIntents
import java.util.UUID

/**
 * Map layer of a project: one map (a [MapLayer] of the main map) shown at its place in the
 * project's stack of map layers. The project file keeps the layer's id, the id of its map and its
 * place in the stack; the map itself is taken again when the layer is shown.
 */
class LayerMapBasic : Layer(UUID.randomUUID().toString(), LayerType.MAP_BASIC) {

    // id of this layer
    private var id: String = UUID.randomUUID().toString()

    // id of the shown map, kept for the project file
    private var mapId: String = ""

    // place among the visible map layers, counted from the bottom; -1 while hidden
    private var visibleOrder = -1

    // the map shown by this layer
    private var mapSource: MapLayer? = null

    override fun getId(): String = id

    override fun setId(id: String) {
        this.id = id
    }

    /** Name of the shown map, the id of the map while no map is taken. */
    override fun getTitle(): String = mapSource?.toString() ?: mapId

    /** A map layer is always usable: without a map of its own it shows the main map's one. */
    override fun isValid(): Boolean = true

    fun getMapSource(): MapLayer? = mapSource

    fun setMapSource(mapSource: MapLayer?) {
        this.mapSource = mapSource
        storeData()
    }

    /** Keeps the id of the shown map for the project file. */
    fun storeData() {
        mapSource?.let { mapId = it.toString() }
    }

    /**
     * Takes the map picked in the map picker, whose result is [data]; the map is read in the
     * background and set when it is ready.
     */
    fun loadFromIntent(parent: HostActivity, data: Intent) {
        MapIntents.openLayerPicker(parent, data, MapContent.instance, object : MapIntents.LayerCallback {
            override fun onLayerPicked(layer: MapLayer?) {
                if (layer != null) {
                    setMapSource(layer)
                }
            }
        })
    }

    /** Shows ([visible]) the map at [index] among the visible map layers; true when it is set. */
    fun setVisibleAt(index: Int, visible: Boolean): Boolean {
        if (index < 0) {
            return false
        }
        visibleOrder = if (visible) index else -1
        setVisible(visible)
        return true
    }

    /** Takes the map off the main map. */
    fun hide() {
        visibleOrder = -1
        setVisible(false)
    }

    fun getVisibleOrder(): Int = visibleOrder

    fun setVisibleOrder(order: Int) {
        visibleOrder = order
    }

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        id = r.readString()
        mapId = r.readString()
        visibleOrder = r.readInt()
    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(id)
        w.writeString(mapId)
        w.writeInt(visibleOrder)
    }

    override fun toString(): String = "LayerMapBasic(id=$id, map=$mapId, order=$visibleOrder)"
}
