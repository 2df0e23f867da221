/*
 * Sailing entry, ID 26, key "sailing", holding one range pair from 0.0 to 3.0.
 */
package o

class ActivitySailing(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "sailing", nameRes, iconRes, group) {

    companion object {
        const val ID = 26
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 3.0f))
    }
}
