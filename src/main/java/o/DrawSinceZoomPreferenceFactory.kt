/*
 * Builds the draw-since-zoom label setting from its title and description resources.
 */
package o

import com.dradenia.locus.core.R

internal object DrawSinceZoomPreferenceFactory : Function0<DrawSinceZoomPreference> {

    override operator fun invoke(): DrawSinceZoomPreference {
        // The integer default from Dimensions is converted to a string because this text setting
        // takes its default as a String.
        return DrawSinceZoomPreference(R.string.pref_map_items_labels_draw_since_zoom,
                R.string.pref_map_items_labels_draw_since_zoom_desc, Dimensions.DEFAULT_LABELS_DRAW_SINCE_ZOOM.toString())
    }
}
