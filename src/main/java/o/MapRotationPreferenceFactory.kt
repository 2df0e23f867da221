/*
 * Builds the map rotation switch once, with the rotate-map title and the _empty description
 * resource.
 */
package o

import com.dradenia.locus.core.R

val mapRotationPreference by lazy {
    MapRotationPreference(
            R.string.rotate_map,
            R.string._empty
    )
}
