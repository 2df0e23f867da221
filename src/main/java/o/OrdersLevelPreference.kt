/*
 * List setting that offers four levels of orders, from none to high.
 */
package o

import com.dradenia.locus.core.R

/**
 * Stored values are the TurnRouteBuilder level ordinals as strings, so reordering that enum
 * changes what saved values mean, and entries must stay in the same order as values.
 */
class OrdersLevelPreference(
        title: Int,
        summary: Int,
        key: String,
        defaultValue: String
) : ListPreference(
        title,
        summary,
        key,
        defaultValue) {

    /**
     * Get list of entries for preference.
     */
    override fun entries() = arrayOf<CharSequence>(
            getString(R.string.num_of_orders_none),
            getString(R.string.num_of_orders_low),
            getString(R.string.num_of_orders_medium),
            getString(R.string.num_of_orders_high))

    /**
     * Get list of entry values for preference.
     */
    override fun entryValues() = arrayOf<CharSequence>(
            TurnRouteBuilder.Level.NONE.ordinal.toString(),
            TurnRouteBuilder.Level.LOW.ordinal.toString(),
            TurnRouteBuilder.Level.MEDIUM.ordinal.toString(),
            TurnRouteBuilder.Level.HIGH.ordinal.toString()
    )
}
