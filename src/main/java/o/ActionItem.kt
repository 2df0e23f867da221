package o

/**
 * Base class for items with a code and an optional state.
 */
sealed class ActionItem(val code: Int, val allowed: ItemState?) {

    /**
     * Item without code and state.
     */
    class Empty protected constructor() : ActionItem(0, null)

    /**
     * Item with a flag and an action that receives a flag value.
     * @param[code] item code
     * @param[allowed] item state
     * @property[flag] initial flag value
     * @property[action] action called with a flag value
     */
    class Checkable(code: Int = DEFAULT_CODE, allowed: ItemState,
                    val flag: Boolean = false, val action: (Boolean) -> Unit)
        : ActionItem(code, allowed) {
    /**
     * Checkable and Clickable each declare their own DEFAULT_CODE of 0, the same code Empty uses,
     * so a default-coded item cannot be told apart from Empty by code.
     */
    companion object {
        const val DEFAULT_CODE = 0
    }
}

/**
 * Item with a flag and an action without parameters.
 */
class Clickable(code: Int = DEFAULT_CODE, allowed: ItemState, val flag: Boolean = false, val action: () -> Unit)
    : ActionItem(code, allowed) {
    companion object {
        const val DEFAULT_CODE = 0
    }
}
}
