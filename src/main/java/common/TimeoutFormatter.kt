package common

import com.dradenia.locus.core.R
import o.ResourceUtils

/**
 * A cache timeout (in hours, as an online map's parameters keep it) as text: whole days as days,
 * else hours.
 */
object TimeoutFormatter {

    fun format(hours: Int): String {
        return if (hours >= 24 && hours % 24 == 0) {
            ResourceUtils.getString(R.string.x_days, hours / 24)
        } else {
            ResourceUtils.getString(R.string.x_hours, hours)
        }
    }
}
