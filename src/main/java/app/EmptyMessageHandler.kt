/*
 * Ignores every message it receives, whatever the app name or text.
 */
package app

object EmptyMessageHandler : MessageHandler {
    override fun onMessage(appName: String, message: String) {
        // no action
    }
}
