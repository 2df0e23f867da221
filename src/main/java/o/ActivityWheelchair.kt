/*
 * Wheelchair entry, ID 38, key "wheelchair", holding a single range pair from 0.0 to 7.8.
 */
package o

class ActivityWheelchair(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "wheelchair", nameRes, iconRes, group) {

    companion object {
        const val ID = 38
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 7.8f))
    }
}
