/*
 * Offers three address search sources as a list setting whose stored value defaults to "3".
 */
package o

import com.dradenia.locus.core.R

class AddressSearchSourcePreference(
        titleId: Int,
        descId: Int,
        key: String
) : ListSettingBase(
        titleId,
        descId,
        key,
        "3"
) {

    override fun entries(): Array<CharSequence> = arrayOf(
            "Google",
            ResourceUtils.getString(R.string.graphhopper),
            "Bing"
    )

    /**
     * Values are not in entry order; the default "3" belongs to the second entry.
     */
    override fun entryValues(): Array<CharSequence> = arrayOf("0", "3", "2")
}
