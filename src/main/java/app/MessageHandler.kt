package app

/**
 * Receives a text message sent on behalf of an app, named by appName.
 */
interface MessageHandler {
    fun onMessage(appName: String, message: String)
}
