package app

/**
 * Configuration of the user interface, as the init dialog reads it.
 */
interface UiConfig {

    /** `true` if the interface runs in its simple mode. */
    fun isSimpleMode(): Boolean
}
