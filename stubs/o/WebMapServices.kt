/*
 * Stand-in for the web map services (WMS, WMTS and WFS servers): the app's client of them,
 * o/MapProviderManager.kt with WmsProvider/WmtsMapSource/WfsMapsSource, is left out of the build
 * (its capabilities documents, web client, request builders and stored-credential crypto exist
 * nowhere). No web service is known here, so no map layer of a web service can be made.
 * app/MapIntents.kt reaches it under the name MapProviderManager (import alias).
 */
package o

import com.dradenia.locus.maps.services.Type

/** The layers of web map services, as MapProviderManager's companion makes them. */
object WebMapServices {

    /**
     * Map layer of the service [id] of type [prvType] for the map [content]: none, no service is
     * known. (The layer type [L] is the caller's MapLayer, which stubs/ can't name: it is built
     * only with the map screen's group of files.)
     */
    fun <L> createLayer(prvType: Type, id: String, content: Any): L? = null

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
