/*
 * Builds the map clip-by-coverage setting from its title and description resources only.
 */
package o

import com.dradenia.locus.core.R

internal object MapClipByCoveragePreference : () -> MapClipByCoverageSetting {
    override fun invoke() = MapClipByCoverageSetting(
        R.string.pref_map_clip_by_coverage,
        R.string.pref_map_clip_by_coverage_desc
    )
}
