package app

/**
 * Actions a screen offers in its toolbar.
 */
object ScreenActions {

    /**
     * Button of a screen action, known by its id and shown with its title.
     */
    class ActionButton(val id: String, val titleRes: Int) {
        companion object {
            /** Type of the action items that are buttons. */
            const val TYPE = "action_button"
        }
    }
}
