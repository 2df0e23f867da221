package app

/**
 * States of a sensor's connection ([SensorConnector]).
 */
object ConnectionStates {

    enum class State {
        /** Not connected; the connection can be opened. */
        CLOSED,

        /** Connecting to the device. */
        CONNECTING,

        /** Connected, waiting for the device's data. */
        LISTEN,

        /** Connected, the device sends its data. */
        TRACKING_DATA
    }
}
