package o

/** A feature of a layer's table as the map lists it: its row id, name, description, geometry and style. */
class VectorItem(val layer: String, val id: Int) {
    var name: String = ""
    var description: String = ""
    var geometry: Geometry? = null
    var style: String = ""
}

/** Features read from a layer's table. */
class VectorItemList : ArrayList<VectorItem>()
