package o

/**
 * How the controls are shown; UNDEFINED stands for no defined state.
 */
enum class ControlsVisibility {

    /**
     * Controls are visible.
     */
    VISIBLE,

    /**
     * Controls are auto hidden.
     */
    AUTO_HIDE,

    AUTO_HIDE_V2,

    /**
     * Controls are hidden.
     */
    HIDDEN,

    /**
     * Undefined state.
     */
    UNDEFINED
}
