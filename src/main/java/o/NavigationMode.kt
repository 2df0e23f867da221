package o

/**
 * Define navigation mode, used by system.
 *
 * @param mode requested mode.
 */

enum class NavigationMode(val mode: Int) {
    /**
     * Each constant carries a fixed integer, 0 to 2, in declaration order.
     */
    THREE_BUTTONS(0),
    TWO_BUTTONS(1),
    GESTURES(2)
}
