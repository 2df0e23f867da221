package o

import com.dradenia.locus.maps.services.Type
import java.io.File
import app.Logger4

/**
 * Helper object for translating [MapLayer] into string and vice versa.
 */
object LayerIdCodec {

    /**
     * Default online layer id.
     */
    fun defaultOnlineId(): String {
        return "O" + MapProviderRegistry.instance.defaultId
    }

    /**
     * Encode layer into string.
     * @param layer layer to encode
     * @return string representation of layer
     */
    fun encode(layer: MapLayer?): String {
        // Encodings are "O" plus provider id, "S" plus the absolute file path, or "type|version".
        // Any other layer encodes to an empty string.
        if (layer is OnlineMapLayer) {
            return "O" + layer.provider.id
        } else {
            if (layer is MapLayerLocal) {
                val mf = layer.mapFile
                if (mf != null) {
                    return "S" + mf.file.absolutePath
                }
            } else if (layer is OfflineMapLayer) {
                val ms = layer.mapSource
                if (ms != null) {
                    val mi = ms.capabilities
                    if (mi != null) {
                        return mi.type.name + "|" + mi.version
                    }
                }
            }
        }

        // default empty line
        return ""
    }

    /**
     * Create layer based on provided information.
     * @param text provided text definition of layer
     * @param mapContent initialized map content
     * @param async flag passed when creating online layer
     * @return map layer or `null` if layer not valid
     */
    fun decode(text: String, mapContent: MapContent, async: Boolean): MapLayer? {
        if (!TextCheck.hasText(text)) {
            return null
        }

        // decode layer for generic online map
        if (text.startsWith("O")) {
            // The text after the "O" prefix is parsed as the provider id.
            val id = NumberParser.toInt(text.substring(1))
            return mapContent.createLayer(MapProviderRegistry.instance.getProvider(id), async)
        }

        // decode layer for static maps
        if (text.startsWith("S") || text.startsWith("F")) {
            val mf = MapManager.instance.loadMapFile(File(text.substring(1)), true)
            if (mf != null) {
                val ml = MapLayerLocal(mapContent)
                ml.mapFile = mf
                return ml
            }
        }

        // expecting text type
        val parts = text.split("|")
        // Exactly two parts are required, as in "VECTOR|3". A version that contains "|" is
        // rejected.
        val partsValid = if (parts.size == 2) parts else null
        if (partsValid != null) {
            // Prefix checks run first, so a type name starting with O, S or F is never reached
            // here.
            val type = NumberParser.toEnum(Type::class.java, partsValid[0])
            if (type != null) {
                return MapProviderManager.instance.createLayer(type, partsValid[1], mapContent)
            }
        }

        // we do not know current id
        val logConfig = LogCategory.default
        // The message is built only when the debug level is enabled.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                "getLayer($text, $mapContent, $async), unknown definition")
        }
        return null
    }
}
