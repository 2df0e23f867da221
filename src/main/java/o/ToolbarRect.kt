package o

/**
 * Host of a queued action's button in the tasks list (the action fills the button it is given).
 */
interface ToolbarRect {

    /** Shows the tasks again (an action changed what its button does). */
    fun refresh()
}
