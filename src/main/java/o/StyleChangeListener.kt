package o

/**
 * Editor of a style whose controls depend on each other: told to recompute which controls are
 * enabled (and to refresh its preview) after a change.
 */
interface StyleChangeListener {

    /** Recomputes the enabled state of the controls from the current choices. */
    fun updateEnabledStates()
}
