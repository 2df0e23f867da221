package o

/**
 * Screens of the NTRIP client that its model asks for.
 */
sealed class ClientScreen {

    /** The session screen; [started] tells whether the connection was started. */
    data class Session(val started: Boolean) : ClientScreen()
}

/**
 * Ask the screen of this model to show [screen] (sent as an event of the model).
 */
fun BaseViewModel.showScreen(screen: ClientScreen) {
    sendEvent(screen)
}
