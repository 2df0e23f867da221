package o

/**
 * Events of the side panel (drawer) of the main screen, sent over the EventBus.
 */
class PanelEvents {

    /**
     * Asks the screen to close its side panel.
     */
    class CloseRequest

    /**
     * The side panel opened or closed.
     */
    class Event(val state: State) {

        enum class State {
            OPENED,
            CLOSED
        }
    }
}
