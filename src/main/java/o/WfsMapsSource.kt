package o

import com.dradenia.locus.maps.services.Type
import java.io.InvalidObjectException

class WfsMapsSource private constructor() : MapProviderManager() {
    override val assetPath: String
        get() = "data/config/wfs_maps.lb"

    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    override fun load(bs: ByteArray, s: String, s1: String): CapabilitiesDocument =
        createProvider(bs, s, s1)

    @Throws(InvalidObjectException::class)
    override fun createFromString(s: String): CapabilitiesDocument =
        providerFromString(s)

    override fun createLayer(content: MapContent, q: CapabilitiesDocument): MapLayer =
        createWfsLayer(content, q as WfsProvider)

    override val type: Type = Type.WFS

    init {
        loadConfig()
    }

    override fun validate(
        requestBuilder: BoundsListenerApi.Builder,
        urlBuilder: ServiceUrl.Builder,
        s: String,
        s1: String
    ) {
        val url = urlBuilder.build()
        val ext = url.toUri().toString()
        // A URL ending in "wmtscapabilities.xml" is left unchanged. Otherwise the file name is set
        // only when the "service" or "request" query parameter is missing.
        if (!StringUtils.endsWith(ext, "wmtscapabilities.xml")) {
            if (url.queryParam("service") == null || url.queryParam("request") == null) {
                urlBuilder.setFileName("WFSCapabilities.xml")
            }
        }
        // Built again so that a file name set above is included.
        requestBuilder.setSource(urlBuilder.build())
    }

    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun createProvider(data: ByteArray, fileName: String, sourceName: String): WfsProvider =
        WfsProvider(data, fileName, sourceName)

    @Throws(InvalidObjectException::class)
    protected fun providerFromString(filePath: String): WfsProvider =
        WfsProvider(filePath)

    fun createWfsLayer(content: MapContent, provider: WfsProvider): MapLayer =
        OfflineMapLayer(content)

    companion object {
        // Created on first get(); lazy synchronizes by default, so the constructor and its
        // loadConfig run once.
        private val instanceHolder = lazy { WfsMapsSource() }

        fun get(): WfsMapsSource = instanceHolder.value
    }
}
