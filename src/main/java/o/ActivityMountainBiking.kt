/*
 * Mountain biking entry, ID 22, key "cycling_mountain", scale 3, with one range pair from 0.0 to
 * 8.5.
 */
package o

class ActivityMountainBiking(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "cycling_mountain", nameRes, iconRes, group) {

    companion object {
        const val ID = 22
    }

    override val scale: Float
        get() = 3f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 8.5f))
    }
}
