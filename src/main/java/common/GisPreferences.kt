package common

import com.dradenia.locus.core.gis.R
import o.AppSettings
import o.CrsChooseView
import o.ResourceUtils

/**
 * GIS settings of the app, as the project screens show them.
 */
object GisPreferences {

    /** A number setting stored as text under [key]; [default] when unset or not a number. */
    class NumberSetting(private val key: () -> String, private val default: () -> Double) {
        val value: Double
            get() = AppSettings.getString(key(), default().toString()).trim().toDoubleOrNull() ?: default()
    }

    /** Height of the GNSS pole (metres). */
    val poleHeight = NumberSetting({ "KEY_S_POLE_HEIGHT" }, { 0.0 })

    /** Minimal accuracy of a valid location (metres). */
    val minAccuracy = NumberSetting({ ResourceUtils.getString(R.string.KEY_F_MIN_VALID_ACCURACY) },
            { ResourceUtils.getString(R.string.DEFAULT_MIN_VALID_ACCURACY).trim().toDoubleOrNull() ?: 0.0 })

    /** Default coordinate reference system of projects and layers. */
    val crs: CrsChooseView.Crs
        get() = CrsChooseView.Crs(app.Settings.getDefaultCrs().getValue())
}
