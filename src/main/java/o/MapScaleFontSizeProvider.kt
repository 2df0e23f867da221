/*
 * Creates the map scale font size preference, converting Dimensions.defaultScaleFontSize to a
 * string because the preference takes its default as text.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider of [ScaleFontSize3Preference] preference.
 */
internal object MapScaleFontSizeProvider: () -> ScaleFontSize3Preference {

    override fun invoke() = ScaleFontSize3Preference(
            R.string.pref_map_scale_font_size,
            R.string.pref_map_scale_font_size_desc,
            Dimensions.defaultScaleFontSize.toString())
}
