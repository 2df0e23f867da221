package app

/**
 * An action that runs on request while it is available (`EmptyAction` is the one that does nothing).
 */
interface Action {
    fun execute()

    fun isAvailable(): Boolean
}
