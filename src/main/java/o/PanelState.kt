package o

/**
 * How a panel of the main screen shows, as the user set it.
 */
enum class PanelState {
    /** Always shown. */
    VISIBLE,
    /** Never shown. */
    HIDDEN,
    /** Shown, and hidden after a while without use. */
    AUTO_HIDE,
    /** Shown, and hidden after a while without use (second variant of the timing). */
    AUTO_HIDE_V2
}
