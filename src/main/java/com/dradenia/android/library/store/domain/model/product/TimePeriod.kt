package com.dradenia.android.library.store.domain.model.product

import java.security.InvalidParameterException

/**
 * Enumeration for subscription time period for specific product.
 *
 * @property storeCode store period code
 * @property isoKey code used to define period in ISO8601 format
 */
enum class TimePeriod(val storeCode: Int, val isoKey: String = "") {

    /**
     * Indicate there is no time at all.
     */
    NO_TIME(-99),

    /**
     * Indicate that time is not defined (yet?)
     */
    NOT_DEFINED(-1),

    /**
     * Indicate that product does not have any time limitation.
     */
    UNLIMITED(0),

    /**
     * Indicate product is valid for one day.
     */
    DAY_1(1),

    /**
     * Indicate product is valid for week.
     */
    WEEK_1(2, "P1W"),

    /**
     * Indicate product is valid for two weeks.
     */
    WEEK_2(3, "P2W"),

    /**
     * Indicate product is valid for one month.
     */
    MONTH_1(4, "P1M"),

    /**
     * Indicate product is valid for three months.
     */
    MONTH_3(5, "P3M"),

    /**
     * Indicate product is valid for six months.
     */
    MONTH_6(6, "P6M"),

    /**
     * Indicate product is valid for twelve months.
     */
    MONTH_12(7, "P1Y"),

    /**
     * Indicate product is valid for 24 months.
     */
    MONTH_24(8, "P2Y"),

    /**
     * Indicate product is valid for 36 months.
     */
    MONTH_36(9, "P3Y"),

    /**
     * Indicate product is valid for 60 months.
     */
    MONTH_60(10, "P5Y");

    companion object {

        /**
         * Get enumeration value for selected code from store.
         * @param code desired store code
         * @return current time period
         */
        fun fromStoreCode(code: Int): TimePeriod {
            // Unknown codes fall back to NOT_DEFINED and never throw, unlike fromGpKey.
            return values().firstOrNull {
                it.storeCode == code
            } ?: NOT_DEFINED
        }

        /**
         * Code "P52W1D" is handled as twelve months.
         * @param gpKey code defined on G
         * @return current time period
         */
        fun fromGpKey(gpKey: String): TimePeriod {
            // check initial conditions
            if (gpKey.isBlank()) {
                // Blank keys map to NOT_DEFINED rather than throwing.
                return NOT_DEFINED
            }

            // check some special cases
            if (gpKey == "P52W1D") {
                // 52 weeks plus one day has no isoKey entry, so it is mapped to a year by hand.
                return MONTH_12
            }

            // try to parse standard values
            var period: TimePeriod? = null
            for (temp in values()) {
                // Entries without isoKey (NO_TIME to DAY_1) never match. Matching is exact, so an
                // equivalent key such as "P12M" is not recognised.
                if (!temp.isoKey.isBlank() && temp.isoKey == gpKey) {
                    period = temp
                    break
                }
            }

            // check if period was really found
            if (period == null) {
                // Any other non-blank key throws, so callers must handle
                // InvalidParameterException.
                throw InvalidParameterException("No 'period' for key '$gpKey' exists")
            }

            // return found period
            return period
        }
    }
}
