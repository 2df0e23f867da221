package o

import com.dradenia.locus.core.R

class HardwareButtonsPreference(
        titleId: Int,
        descId: Int,
        key: String,
        default: String
) : ListSettingBase(titleId, descId, key, default) {

    /**
     * Labels shown to the user. Position i pairs with entryValues position i, so both arrays must
     * keep the same order and length.
     */
    override fun entries(): Array<CharSequence> = arrayOf(
            ResUtils.getString(R.string.disabled),
            ResUtils.getString(R.string.enabled),
            ResUtils.getString(R.string.carpe_iter),
            ResUtils.getString(R.string.wunderlinq)
    )

    override fun entryValues(): Array<CharSequence> = arrayOf(
            ResUtils.getString(R.string.VALUE_HARDWARE_CONTROL_DISABLED),
            ResUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CUSTOM),
            ResUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CARPTEITER),
            ResUtils.getString(R.string.VALUE_HARDWARE_CONTROL_WUNDERLINQ)
    )

    override fun onAttached() {
        super.onAttached()

        // Runs after super.onAttached(), so the key handler reloads its config after the base
        // work.
        HardwareKeyHandler.refreshConfig()
    }
}
