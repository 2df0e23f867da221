/*
 * Horse riding entry, ID 24, key "horse_riding", with one range pair from 0.0 to 5.5.
 */
package o

class ActivityHorseRiding(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "horse_riding", nameRes, iconRes, group) {

    companion object {
        const val ID = 24
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 5.5f))
    }
}
