package o

import com.dradenia.locus.gis.core.MainActivityGis

/**
 * The main screen of the app, as the settings reach it: the one [ActivityProvider] keeps.
 */
object MainActivityProvider {

    /** The main screen; it must exist. */
    @JvmStatic
    fun getMainActivity(): MainActivityGis = ActivityProvider.getMainActivity() as MainActivityGis
}
