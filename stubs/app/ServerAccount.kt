/*
 * Stand-in for the app maker's account service as its server protocol uses it (app/ServerConnection.kt
 * signs its requests with the user's online login and credentials): no user is signed in to that
 * service here, so there is no login to send, and credentials are never given (the listener is
 * told it failed).
 */
package app

import o.ErrorResult

/** The user's online login to the app maker's server: [userName] and the [time] of the login. */
class ConnectionInfo(private val userName: String, private val time: Long) {

    fun userName(): String = userName

    fun time(): Long = time

    companion object {
        /** The login of the user now: none here. */
        fun current(): ConnectionInfo? = null
    }
}

/** Resolves the credentials of a login for the server's requests: none can be had here. */
object CredentialsResolver {

    fun resolve(info: ConnectionInfo, refresh: Boolean, listener: ResultListener<String>) {
        listener.onFailed(ErrorResult.create(0, "no credentials for ${info.userName()}"))
    }
}
