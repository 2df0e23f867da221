package o

/** Events about the project's layers, posted on the app's event bus. */
object LayerEvents {

    /** [layer] was put on the map or taken off it. */
    class Changed(val layer: Layer)

    /** The attributes of the layer shown on the layer screen were added or changed. */
    object AttributesChanged
}
