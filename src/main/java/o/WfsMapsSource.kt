/*
 * Manages WFS map providers kept in "data/config/wfs_maps.lb" as a lazily created singleton.
 * Providers are built as WfsProvider from bytes or a file path. Layers are created as
 * OfflineMapLayer, and capabilities requests get their URL and optional basic authentication here.
 * Constructing the instance restores the active provider, so this happens on the first get().
 */
package o

import com.dradenia.locus.maps.services.Type
import java.io.InvalidObjectException
import okhttp3.HttpUrl

internal class WfsMapsSource private constructor() : MapProviderManager<CapabilitiesDocument>() {
    override fun fileName(): String = "data/config/wfs_maps.lb"

    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    override fun decodeProvider(bs: ByteArray, s: String, s1: String): CapabilitiesDocument =
        createProvider(bs, s, s1)

    @Throws(InvalidObjectException::class)
    override fun createProvider(s: String): CapabilitiesDocument =
        providerFromString(s)

    override fun createLayer(content: MapContent, q: CapabilitiesDocument): MapLayer =
        createWfsLayer(content, q as WfsProvider)

    override fun providerType(): Type = Type.WFS

    init {
        restoreActiveProvider()
    }

    override fun setBaseRequest(
        requestBuilder: WsRequest,
        urlBuilder: HttpUrl.Builder,
        s: String,
        s1: String
    ) {
        // For example, a base path ending in "/wfs" with no query becomes
        // ".../wfs/WFSCapabilities.xml", while one carrying both service and request is kept as it
        // is.
        val url = urlBuilder.build()
        val ext = url.toUri().toString()
        // A URL ending in "WFSCapabilities.xml" (in any case) is left unchanged. Otherwise the file
        // name is set only when the "service" or "request" query parameter is missing.
        if (!StringUtils.endsWith(ext, "WFSCapabilities.xml", true)) {
            if (url.queryParameter("service") == null || url.queryParameter("request") == null) {
                urlBuilder.addPathSegment("WFSCapabilities.xml")
            }
        }
        // The URL is rebuilt so that any appended segment is included.
        requestBuilder.url = urlBuilder.build().toString()
        // Basic authorization is added only for a non-blank user name s, with s1 as the password.
        if (s.isNotBlank()) {
            requestBuilder.addParam("Authorization", okhttp3.Credentials.basic(s, s1))
        }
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
        // Kotlin's lazy is synchronized by default, so one instance is created on the first get().
        private val instanceHolder = lazy { WfsMapsSource() }

        fun get(): WfsMapsSource = instanceHolder.value
    }
}
