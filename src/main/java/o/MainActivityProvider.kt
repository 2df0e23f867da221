package o

import common.MainPanel

/**
 * The main screen of the app, as the settings reach it: what they use of it is its panel helper,
 * the GIS main panel (the one the main screen keeps).
 */
object MainActivityProvider {

    /** The main screen, as far as the settings use it. */
    @JvmStatic
    fun getMainActivity(): MainScreen = MainScreen

    /** The parts of the main screen the settings use. */
    object MainScreen {

        /** Panels of the main screen (the main screen's panelHelper). */
        val panelHelper: MainPanel
            get() = MainPanel
    }
}
