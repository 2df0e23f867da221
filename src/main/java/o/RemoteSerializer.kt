package o

import okhttp3.HttpUrl

/**
 * Parser for [R].
 */
interface RemoteSerializer<out R> {
    /**
     * Address of the remote resource this serializer belongs to.
     */
    fun url(): HttpUrl
    /** Parse received data. */
    fun fromJson(element: JsonObject): R
    /** Does nothing by default. */
    fun register(remote: BoundsListenerApi.Listener) = Unit
}
