package o

import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import java.io.InvalidObjectException
import okhttp3.HttpUrl

/**
 * Provider for handling WMS maps.
 */
internal class WmsProvider private constructor() : MapProviderManager<WmsService>() {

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
        restoreActiveProvider()
    }

    // requested type
    override fun providerType(): Type = Type.WMS

    /**
     * Create [CapabilitiesDocument] instances from bytes.
     */
    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    override fun decodeProvider(src: ByteArray, source: String, key: String): WmsService {
        return createFromBytesInternal(src, source, key)
    }

    /**
     * Create [CapabilitiesDocument] instances from string.
     */
    @Throws(InvalidObjectException::class)
    override fun createProvider(str: String): WmsService {
        return createFromStringInternal(str)
    }

    /**
     * Create [MapLayer] instances from [CapabilitiesDocument].
     */
    override fun createLayer(content: MapContent, document: WmsService): MapLayer {
        return createLayerInternal(content, document)
    }

    /**
     * Read default layers.
     */
    override fun onNoMapsFile() {

        // define layers from parameters
        val parts = ResourceUtils.getString(R.string.params_ws_wms_defaults)
        // The defaults are split on a literal '|', and each piece becomes one default layer. Empty
        // pieces are passed too: "a||b" gives "a", "" and "b".
        parts.split("|").forEach {
            addMap(it, silentMode = true)
        }
    }

    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun createFromBytesInternal(src: ByteArray, source: String, key: String): WmsService {
        return WmsService(src, source, key)
    }

    @Throws(InvalidObjectException::class)
    protected fun createFromStringInternal(str: String): WmsService {
        return WmsService(str)
    }

    fun createLayerInternal(content: MapContent, document: WmsService): MapLayer {
        // create source for layer
        val layer = OfflineMapLayer(content).apply {
            // assign generator as core
            mapSource = MapFileLayer(LayerGenerator(document))
        }

        // build properties for layer
        return layer.apply {
            // Layer properties (its opacity) are filled only after the generator source is attached.
            document.setOpacity(document.opacity, this)
        }
    }

    /**
     * Define path for file that stores WMS map definitions.
     */
    override fun fileName() = "data/config/wms_maps.lb"

    /**
     * Prepare capabilities request for given URL.
     */
    override fun setBaseRequest(requestBuilder: WsRequest, urlBuilder: HttpUrl.Builder,
            mapId: String, prevId: String) {

        // add WMS parameters if not found in URL
        val mutUrl = urlBuilder.build()
        // Both checks use the URL as it was before any addition. Values already present in the URL
        // are kept as they are.
        if (mutUrl.queryParameter("service") == null) {
            urlBuilder.addQueryParameter("service", "WMS")
        }
        if (mutUrl.queryParameter("request") == null) {
            urlBuilder.addQueryParameter("request", "GetCapabilities")
        }

        // build request
        requestBuilder.url = urlBuilder.build().toString()
        // Runs after the request has taken the final URL.
        if (mapId.isNotBlank()) {
            requestBuilder.addParam("Authorization", okhttp3.Credentials.basic(mapId, prevId))
        }
    }
}
