package o

/**
 * Plain holders for focus and touch-mode items. The Empty classes carry no state.
 */
class FocusTypes {
    class FocusableReader(
        val focusable: FocusableItem
    )

    class FocusableWrapper(
        val focusable: FocusableItem
    )

    class FocusableHolder(
        private val focusable: FocusableItem
    )

    class ModeHolder(
        val mode: TouchModeItem
    )

    class Empty1
    class Empty2
    class Empty3
}
