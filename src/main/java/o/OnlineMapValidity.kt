package o

import com.dradenia.locus.core.R

/**
 * Helper class for storing maximal remaining valid time for one online map type in hours.
 */
class OnlineMapValidity(provider: OnlineMapProvider, id: String, name: String) : MapModeParams(provider, id, name) {

    companion object {

        /**
         * Format amount of hours to be readable by user.
         *
         * @param hours input hours
         * @return formatted string
         */
        fun formatHours(hours: Int): CharSequence {
            if (hours == Int.MAX_VALUE) {
                return ResourceUtils.getString(R.string.unlimited)
            }
            if (hours < 24) {
                return ResourceUtils.getString(R.string.x_hours, hours.toString())
            } else {
                return ResourceUtils.getString(R.string.x_days, DisplayFormatter.format(hours / 24.0, 1))
            }
        }
    }

    /**
     * Key under which the validity of this map is stored.
     */
    private val ratingKey: String
        get() = "KEY_I_ONLINE_MAP_VALID_FOR_ID_${provider.id}"

    /**
     * Get amount of valid time for this online map in hours.
     *
     * @return amount of valid hours
     */
    var validHours: Int = 0
        private set

    /**
     * Amount of max hours that can be selected using this mode.
     */
    var maxHours: Int = 0
        private set

    /**
     * Remaining valid hours.
     */
    var remainingHours: Int = -1

    init {
        setMaxValue(Int.MAX_VALUE)

        // set correct step
        setStep(4)

        // init validity
        var settingsHours = AppPreferences.instance().storage().getNumber(ratingKey, Int.MAX_VALUE).toInt()
        if (AppInfo.versionCode() < 872 && settingsHours == 0) {
            settingsHours = Int.MAX_VALUE
        }

        // store value
        updateValidity(Int.MAX_VALUE, true)
        updateValidity(settingsHours, false)
    }

    /**
     * Update validity of this map by given new parameter. This method is used for internal
     * initialization (isMax parameter), or for external setup.
     *
     * @param hours    amount of hours
     * @param isMax if given value is for initialization of max value
     * @return `false` if given value was over of supported max value
     */
    fun updateValidity(hours: Int, isMax: Boolean): Boolean {
        // check maximal value
        if (isMax) {
            // store max value
            maxHours = hours
            // update also current value if is higher then max
            if (validHours > hours) {
                validHours = hours
            }
        }

        // update only if valid
        if (hours <= maxHours) {
            validHours = hours
            // update value if there is something specific
            if (validHours > 365 * 24) {
                validHours = maxHours
            }
            AppPreferences.instance().storage().putNumber(ratingKey, validHours)
            return true
        }

        // invalid range, was higher
        return false
    }

    /**
     * Reload max hours constant into current validity value.
     */
    fun reload() {
        updateValidity(maxHours, false)
    }

    /**
     * Is there some valid remaining time for tile server?
     *
     * @return `true` if there is still some valid time remaining
     */
    fun hasRemainingHours(): Boolean {
        return remainingHours > 0
    }

    /**
     * Is there some max hours constraint?
     *
     * @return `true` if there is some max hours defined
     */
    fun hasMaxHours(): Boolean {
        return maxHours > 0
    }
}
