/*
 * Stand-up paddling entry, ID 35, key "stand_up_paddling", with one range pair from 0.0 to 6.0.
 */
package o

class ActivityStandUpPaddling(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "stand_up_paddling", nameRes, iconRes, group) {

    companion object {
        const val ID = 35
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 6.0f))
    }
}
