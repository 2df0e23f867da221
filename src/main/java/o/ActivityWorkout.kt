/*
 * Workout entry, ID 30, key "workout", holding a single range pair from 0.0 to 3.5.
 */
package o

class ActivityWorkout(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "workout", nameRes, iconRes, group) {

    companion object {
        const val ID = 30
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 3.5f))
    }
}
