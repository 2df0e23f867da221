package o

import com.dradenia.android.sensors.R
import java.util.concurrent.TimeUnit

/**
 * Item representing the number of satellites used in fix out of all satellites.
 */
class SatellitesStatsItem(
    required: Boolean = true
) : StatsItemBase<List<Satellite>>(
    nameId = R.string.satellites,
    shortNameId = null,
    updateFrequency = TimeUnit.MINUTES.toMillis(1),
    required = required
) {
    /**
     * Shows satellites used in fix over the total. For example, 7 used of 12 gives "7/12", and an
     * empty list gives "0/0".
     */
    override fun format(value: List<Satellite>): CharSequence {
        return StringBuilder()
            .append(value.filter { it.isUsedInFix }.size)
            .append('/')
            .append(value.size)
            .toString()
    }
}
