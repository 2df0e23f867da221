package o

import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import java.io.InvalidObjectException

/**
 * Provider for handling WMS maps.
 */
class WmsProvider private constructor() : MapProviderManager() {

    /**
     * by lazy is synchronized by default, so only one instance is built even if several threads
     * ask for it first at the same time.
     */
    companion object {

        // singleton instance
        val instance: WmsProvider by lazy { WmsProvider() }
    }

    /**
     * Initialization block. Do initialization of superclass.
     */
    init {
        // Runs once, when the lazy singleton is first built.
        initialize()
    }

    // requested type
    override val type: Type
        get() = Type.WMS

    /**
     * Create [CapabilitiesDocument] instances from bytes.
     */
    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    override fun createFromBytes(src: ByteArray, source: String, key: String): CapabilitiesDocument {
        return createFromBytesInternal(src, source, key)
    }

    /**
     * Create [CapabilitiesDocument] instances from string.
     */
    @Throws(InvalidObjectException::class)
    override fun createFromString(str: String): CapabilitiesDocument {
        return createFromStringInternal(str)
    }

    /**
     * Create [MapLayer] instances from [CapabilitiesDocument].
     */
    override fun createLayer(content: MapContent, document: CapabilitiesDocument): MapLayer {
        // Callers must pass a WmsProvider2. Any other CapabilitiesDocument fails this cast with
        // ClassCastException.
        return createLayerInternal(content, document as WmsProvider2)
    }

    /**
     * Read default layers.
     */
    override fun loadLayers() {

        // define layers from parameters
        val parts = ResourceUtils.getString(R.string.params_ws_wms_defaults)
        // The defaults are split on a literal '|', and each piece becomes one default layer. Empty
        // pieces are passed too: "a||b" gives "a", "" and "b".
        parts.split("|").forEach {
            addLayer(it, isDefault = true)
        }
    }

    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun createFromBytesInternal(src: ByteArray, source: String, key: String): WmsProvider2 {
        return WmsProvider2(src, source, key)
    }

    @Throws(InvalidObjectException::class)
    protected fun createFromStringInternal(str: String): WmsProvider2 {
        return WmsProvider2(str)
    }

    fun createLayerInternal(content: MapContent, document: WmsProvider2): MapLayer {
        // create source for layer
        val layer = OfflineMapLayer(content).apply {
            // assign generator as core
            source = MapFileLayer(LayerGenerator(document))
        }

        // build properties for layer
        return layer.apply {
            // Layer properties are filled only after the generator source is attached.
            document.read(document.mapSourceId(), this)
        }
    }

    /**
     * Define path for file that stores WMS map definitions.
     */
    override fun defaultFileName() = "data/config/wms_maps.lb"

    /**
     * Prepare capabilities request for given URL.
     */
    override fun addLayerFromUrl(requestBuilder: bBI.read, urlBuilder: bBD.read,
            mapId: String, prevId: String) {

        // add WMS parameters if not found in URL
        val mutUrl = urlBuilder.write()
        // Both checks use the URL as it was before any addition. Values already present in the URL
        // are kept as they are.
        if (UrlUtils.getParameter(mutUrl, "service") == null) {
            urlBuilder.`MediaBrowserCompat$CustomActionResultReceiver`("service", "WMS")
        }
        if (UrlUtils.getParameter(mutUrl, "request") == null) {
            urlBuilder.`MediaBrowserCompat$CustomActionResultReceiver`("request", "GetCapabilities")
        }

        // build request
        requestBuilder.IconCompatParcelizer(urlBuilder.write())
        // Runs after the request has taken the final URL.
        UrlUtils.set(requestBuilder, mapId, prevId)
    }
}
