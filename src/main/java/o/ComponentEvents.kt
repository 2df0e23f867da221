package o

/**
 * Events of the main screen components, sent over the EventBus.
 */
class ComponentEvents {

    /**
     * State of the components changed (a component showed or hid its views).
     */
    class Event
}
