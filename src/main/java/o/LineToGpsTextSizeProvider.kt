/*
 * Creates the line-to-GPS text size preference from its title resource, while the key and the
 * default come from the preference class.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider of [LineToGpsTextSizePreference] preference.
 */
internal object LineToGpsTextSizeProvider: () -> LineToGpsTextSizePreference {

    override fun invoke() = LineToGpsTextSizePreference(
            R.string.pref_map_line_to_gps_text_size,
            R.string._empty)
}
