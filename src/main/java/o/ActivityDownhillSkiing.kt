/*
 * Downhill skiing entry, ID 2, key "downhill_skiing", with one range pair from 0.0 to 8.5.
 */
package o

class ActivityDownhillSkiing(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "downhill_skiing", nameRes, iconRes, group) {

    companion object {
        const val ID = 2
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 8.5f))
    }
}
