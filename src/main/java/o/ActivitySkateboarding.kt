/*
 * Skateboarding entry, ID 41, key "skateboarding", with one range pair from 0.0 to 5.0.
 */
package o

class ActivitySkateboarding(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "skateboarding", nameRes, iconRes, group) {

    companion object {
        const val ID = 41
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 5.0f))
    }
}
