/*
 * Chooses how hardware buttons drive the app: disabled, custom, or one of two named device
 * profiles. Each label is paired with a value string from resources. The class is open for
 * subclassing, and attaching makes the key handler reload its configuration.
 */
package o

import com.dradenia.locus.core.R

open class HardwareButtonsPreference(
        titleId: Int,
        descId: Int,
        key: String,
        default: String
) : ListSettingBase(titleId, descId, key, default) {

    override fun entries(): Array<CharSequence> = arrayOf(
            ResourceUtils.getString(R.string.disabled),
            ResourceUtils.getString(R.string.enabled),
            ResourceUtils.getString(R.string.carpe_iter),
            ResourceUtils.getString(R.string.wunderlinq)
    )

    override fun entryValues(): Array<CharSequence> = arrayOf(
            ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_DISABLED),
            ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CUSTOM),
            ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CARPTEITER),
            ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_WUNDERLINQ)
    )

    override fun onAttached() {
        // Keeps the base class's attach work before the handler refresh.
        super.onAttached()

        HardwareKeyHandler.refreshConfig()
    }
}
