/*
 * Swimming entry, ID 4, key "swimming", holding a single range pair from 0.0 to 5.3.
 */
package o

class ActivitySwimming(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "swimming", nameRes, iconRes, group) {

    companion object {
        const val ID = 4
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 5.3f))
    }
}
