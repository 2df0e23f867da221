/*
 * Fills a key with the localized recorded string and the ic_text_record drawable's name as its
 * icon.
 */
package o

import com.dradenia.locus.core.R

internal object RecordedCategoryInit : (KeyBuilder.Key) -> Unit {
    override fun invoke(key: KeyBuilder.Key) {
        key.name = ResourceUtils.getString(R.string.recorded)
        key.icon = ResourceUtils.getDrawableName(R.drawable.ic_text_record)
    }
}
