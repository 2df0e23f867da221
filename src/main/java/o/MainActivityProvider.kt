package o

import com.dradenia.locus.features.mainActivity.panelHelper.PanelHelper
import com.dradenia.locus.gis.core.MainActivityGis

/**
 * The main screen of the app, as the settings reach it: what they use of it is its panel helper.
 */
object MainActivityProvider {

    /** The main screen, as far as the settings use it. */
    @JvmStatic
    fun getMainActivity(): MainScreen = MainScreen

    /** The parts of the main screen the settings use. */
    object MainScreen {

        /** Panels of the main screen (the main screen's panelHelper), null while there is none. */
        val panelHelper: PanelHelper?
            get() = (ActivityProvider.getMainActivity() as? MainActivityGis)?.panelHelper
    }
}
