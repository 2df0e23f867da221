/*
 * Stand-in for the web map services (WMS, WMTS and WFS servers): the app's client of them,
 * o/MapProviderManager.kt with WmsProvider/WmtsMapSource/WfsMapsSource, is left out of the build
 * (its capabilities documents, web client, request builders and stored-credential crypto exist
 * nowhere). The map layer of a WMS or WMTS map comes from the app's small client,
 * o/MapServiceManager.kt; no WFS layer can be made.
 * app/MapIntents.kt reaches it under the name MapProviderManager (import alias).
 */
package o

import com.dradenia.locus.maps.services.Type

/** The layers of web map services, as MapProviderManager's companion makes them. */
object WebMapServices {

    /**
     * Map layer of the map [id] of a service of type [prvType] for the map [content]: a WMS or
     * WMTS map of o/MapServiceManager.kt, none of other types. (The layer type [L] is the caller's MapLayer.)
     */
    @Suppress("UNCHECKED_CAST")
    fun <L> createLayer(prvType: Type, id: String, content: Any): L? =
        if (prvType == Type.WMS || prvType == Type.WMTS) MapServiceManager.get(prvType).createLayer(id, content as MapContent) as L? else null

    /** The services of type [type] the user added: none is known. */
    fun providersFor(type: Type): ProviderList = ProviderList(emptyList())

    /** Services of one type. */
    class ProviderList(val items: List<ProviderSimple>)

    /**
     * Client of one type of web service (FeatureLoader names it MapProviderManager): it points a
     * request at the service's address, but no capabilities document can be read here, so a
     * service's answer is never understood.
     */
    class ServiceClient<T>(val type: Type) {
        fun init(req: WsRequest, url: String) {
            req.url = url
        }

        fun createQuery(data: ByteArray, user: String, pass: String): Capabilities =
            throw java.io.IOException("no client of $type services here")

        companion object {
            fun forType(type: Type): ServiceClient<Any> = ServiceClient(type)
        }
    }

    /** What a service's capabilities tell: its name. */
    class Capabilities(private val name: String) {
        fun name(): String = name
    }
}
