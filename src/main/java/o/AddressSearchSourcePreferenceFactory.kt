/*
 * Builds the address search source setting once, on first access, with its key read from string
 * resources.
 */
package o

import com.dradenia.locus.core.R

val addressSearchSourcePreference by lazy {
    AddressSearchSourcePreference(
            R.string.pref_misc_address_search_source,
            R.string.pref_misc_address_search_source_desc,
            ResourceUtils.getString(R.string.KEY_S_ADDRESS_SEARCH_SOURCE)
    )
}
