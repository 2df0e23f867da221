package o

import java.io.File

/**
 * Settings of the point screen kept in the app's settings: the folder of geocache spoiler images
 * and whether the screen's side panel starts closed.
 */
class StateHolder private constructor() {

    /** Stored settings. */
    class Settings {
        /** Folder of the spoiler images, under the app's files. */
        fun getSpoilerRoot(): String =
            AppSettings.getString("KEY_S_SPOILERS_ROOT", File(AppContext.get().filesDir, "spoilers").absolutePath)
    }

    /** User preferences. */
    class Prefs {
        /** The side panel of the point screen starts closed (GUESS of the key). */
        fun getDrawerPreference(): Boolean? = AppSettings.getBoolean("KEY_B_POINT_DRAWER_CLOSED", false)
    }

    private val settings = Settings()
    private val prefs = Prefs()

    fun get(): StateHolder = this

    fun getSettings(): Settings = settings

    fun getPrefs(): Prefs = prefs

    companion object {
        @JvmField
        val instance = StateHolder()
    }
}
