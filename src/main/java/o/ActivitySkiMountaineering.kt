/*
 * Ski mountaineering entry, ID 9, key "ski_mountaineering", with one range pair from 0.0 to 15.5.
 */
package o

class ActivitySkiMountaineering(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "ski_mountaineering", nameRes, iconRes, group) {

    companion object {
        const val ID = 9
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 15.5f))
    }
}
