package o

/**
 * Checks the state of a project against the current settings.
 */
fun interface SettingsChecker {

    /** Brings [state] up to date; true when it changed and the project must be saved. */
    fun check(state: ProjectState): Boolean
}
