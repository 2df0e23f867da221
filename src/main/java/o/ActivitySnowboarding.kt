/*
 * Snowboarding entry, ID 36, key "snowboarding", holding one range pair from 0.0 to 6.0.
 */
package o

class ActivitySnowboarding(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "snowboarding", nameRes, iconRes, group) {

    companion object {
        const val ID = 36
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 6.0f))
    }
}
