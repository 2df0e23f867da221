package o

/**
 * Events of the main map for the main screen's panels.
 */
object MainMapEvents {

    /**
     * Filter of the drawn geometry (its type) changed.
     */
    class FilterEvent

    /**
     * Map components need [value] pixels of space at the bottom of the screen.
     */
    class MarginEvent(val value: Int) {
        override fun toString(): String = "MarginEvent[value: $value]"
    }
}
