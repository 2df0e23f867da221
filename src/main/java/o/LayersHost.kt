package o

/**
 * Screen that lists the layers of the project and shows them again when they change.
 */
interface LayersHost {
    fun refreshLayers()
}
