/*
 * Builds the data-sort choice, reading its key from a string resource and its default from an
 * integer resource turned into text.
 */
package o

import com.dradenia.locus.core.R as Res

internal object DataSortProvider : () -> DataSortPreference {

    override fun invoke(): DataSortPreference {
        return DataSortPreference(
            Res.string.pref_sort_search_by,
            Res.string.pref_sort_search_by_desc,
            ResourceUtils.s(Res.string.KEY_I_DATA_SORT_BY),
            ResourceUtils.i(Res.integer.DEFAULT_DATA_SORT_BY).toString()
        )
    }
}
