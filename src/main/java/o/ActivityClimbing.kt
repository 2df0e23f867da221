/*
 * Climbing entry, ID 21, key "climbing", whose range list holds one pair from 0.0 to 5.8.
 */
package o

class ActivityClimbing(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "climbing", nameRes, iconRes, group) {

    companion object {
        const val ID = 21
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 5.8f))
    }
}
