package app

/**
 * Raw values of the haptic touch types, as [TouchType] wraps them.
 */
object TouchTypeValues {
    private const val LONG_PRESS = 0
    private const val TEXT_HANDLE_MOVE = 9

    fun longPress(): Int = LONG_PRESS

    fun textHandleMove(): Int = TEXT_HANDLE_MOVE
}
