/*
 * Turns stored bytes or text into WmtsProvider objects, builds map layers from them and prepares
 * WMTS requests, with the active provider restored when the single instance is created. For a
 * request it builds the URL, adds GetCapabilities parameters when needed and attaches Basic
 * credentials when a key is given.
 */
package o

import com.dradenia.locus.maps.services.Type
import okhttp3.HttpUrl

internal class WmtsMapSource private constructor() : MapProviderManager<WmtsProvider>() {

    init {
        // Runs at construction, so on the first access of instance.
        restoreActiveProvider()
    }

    override fun providerType(): Type = Type.WMTS

    override fun decodeProvider(data: ByteArray, key: String, secret: String): WmtsProvider {
        return create(data, key, secret)
    }

    override fun createProvider(data: String): WmtsProvider {
        return createFromText(data)
    }

    override fun createLayer(content: MapContent, provider: WmtsProvider): MapLayer {
        return buildLayer(content, provider)
    }

    override fun setBaseRequest(requestBuilder: WsRequest, urlBuilder: HttpUrl.Builder, key: String, secret: String) {
        val url = urlBuilder.build()
        val urlText = url.toUri().toString()

        // request capabilities if the URL is not the capabilities file and lacks the required parameters
        if (!urlText.contains("wmtscapabilities.xml", true)
                && (url.queryParameter("service") == null || url.queryParameter("request") == null)) {
            if (url.queryParameter("service") == null) urlBuilder.addQueryParameter("service", "WMTS")
            if (url.queryParameter("request") == null) urlBuilder.addQueryParameter("request", "GetCapabilities")
        }

        // apply builder
        requestBuilder.url = urlBuilder.build().toString()
        // A blank key sends no Authorization header; the secret is the Basic password.
        if (key.isNotBlank()) {
            requestBuilder.addParam("Authorization", okhttp3.Credentials.basic(key, secret))
        }
    }

    fun create(data: ByteArray, key: String, secret: String): WmtsProvider {
        return WmtsProvider(data, key, secret)
    }

    protected fun createFromText(data: String): WmtsProvider {
        return WmtsProvider(data)
    }

    fun buildLayer(content: MapContent, provider: WmtsProvider): MapLayer {
        // Returns the OfflineMapLayer itself, whose mapSource wraps the provider.
        return OfflineMapLayer(content).also { it.mapSource = VectorMapLayer(provider) }
    }

    override fun fileName(): String {
        return "data/config/wmts_maps.lb"
    }

    companion object {
        /**
         * The default lazy mode builds the instance once, even if several threads ask for it.
         */
        val instance: WmtsMapSource by lazy { WmtsMapSource() }
    }
}
