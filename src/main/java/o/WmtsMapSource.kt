package o

import com.dradenia.locus.maps.services.Type

class WmtsMapSource private constructor() : MapProviderManager<WmtsProvider>() {

    init {
        initialize()
    }

    override val type: Type
        get() = Type.WMTS

    override fun loadFromBytes(data: ByteArray, key: String, secret: String): WmtsProvider {
        return create(data, key, secret)
    }

    override fun loadFromString(data: String): WmtsProvider {
        return createFromText(data)
    }

    override fun createLayer(content: MapContent, provider: WmtsProvider): MapLayer {
        return buildLayer(content, provider)
    }

    override fun prepareRequest(requestBuilder: bBI.read, urlBuilder: bBD.read, key: String, secret: String) {
        val url = urlBuilder.write()
        val urlText = url.PlaybackStateCompat().toString()

        // request capabilities if the URL is not the capabilities file and lacks the required parameters
        if (!StringMatcher.containsText(urlText, "wmtscapabilities.xml")
                && (HttpUtils.queryParameter(url, "service") == null || HttpUtils.queryParameter(url, "request") == null)) {
            urlBuilder.write("service", "WMTS")
            urlBuilder.write("request", "GetCapabilities")
        }

        // apply builder
        requestBuilder.IconCompatParcelizer(urlBuilder.write())
        // Credentials are applied after the final URL is set on the request.
        HttpUtils.applyTo(requestBuilder, key, secret)
    }

    fun create(data: ByteArray, key: String, secret: String): WmtsProvider {
        return WmtsProvider(data, key, secret)
    }

    protected fun createFromText(data: String): WmtsProvider {
        return WmtsProvider(data)
    }

    fun buildLayer(content: MapContent, provider: WmtsProvider): MapLayer {
        // The provider is wrapped in a VectorMapLayer used as the layer's source.
        return OfflineMapLayer(content).also { it.source = VectorMapLayer(provider) }
    }

    override fun configFilePath(): String {
        return "data/config/wmts_maps.lb"
    }

    companion object {
        /**
         * The constructor is private, so this lazy instance is the only one, and initialize() runs
         * on first access.
         */
        val instance: WmtsMapSource by lazy { WmtsMapSource() }
    }
}
