/*
 * Parses a map-download payload from a ProtoInput and checks it. The init block reads fields in a
 * fixed order: item name, relative map path, provider id, a layer count, then that many id and
 * path pairs, so the stream must be laid out to match. isValid rejects the payload at the first
 * invalid text, zero provider, empty layer list, or layer with id 0 or null path, logging which
 * check failed.
 */
package o
import app.Logger4

internal class FileLbMapDownload(inputStream: ProtoInput) : Payload() {

    private val itemName: String
    val relMapPath: String
    val providerId: Int
    val layers: Array<Layer>

    init {
        itemName = inputStream.readString()
        relMapPath = inputStream.readString()
        providerId = inputStream.readInt()

        // Layers:
        val layersCount = inputStream.readInt()
        val layersList = mutableListOf<Layer>()
        // A zero or negative count yields no layers, which isValid then rejects.
        for (i in 0 until layersCount) {
            val id = inputStream.readInt()
            val path = inputStream.readString()
            layersList += Layer(id, path)
        }
        layers = layersList.toTypedArray()
    }


    override fun isValid(): Boolean {
        if (!TextValidator.isValid(itemName)) {
            Logger4.w("isValid(), invalid name")
            return false
        }
        if (!TextValidator.isValid(relMapPath)) {
            Logger4.w("isValid(), invalid relative path")
            return false
        }
        if (providerId == 0) {
            Logger4.w("isValid(), invalid provider")
            return false
        }
        if (layers.isEmpty()) {
            Logger4.w("isValid(), no loaded layers")
            return false
        }
        layers.forEach { l ->
            if (l.id == 0 || l.path == null) {
                Logger4.w("isValid(), invalid layer:$l")
                return false
            }
        }
        return true
    }


    /** A layer of the downloaded map: its id and the path of its file. */
    data class Layer(val id: Int, val path: String?)

    override fun toString() = "FileLbMapDownload[itemName: $itemName, " +
            "relMapPath: $relMapPath, " +
            "providerId: $providerId, " +
            "layers: ${layers.contentToString()}]"

}
