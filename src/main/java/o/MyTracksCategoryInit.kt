/*
 * Fills a key with the localized my_tracks string and the ic_type_tourist drawable's name as its
 * icon.
 */
package o

import com.dradenia.locus.core.R

internal object MyTracksCategoryInit : (KeyBuilder.Key) -> Unit {
    override fun invoke(key: KeyBuilder.Key) {
        key.name = ResourceUtils.getString(R.string.my_tracks)
        key.icon = ResourceUtils.getDrawableName(R.drawable.ic_type_tourist)
    }
}
