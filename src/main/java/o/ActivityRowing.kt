/*
 * Rowing entry, ID 5, key "rowing"; its three range pairs are written out here and equal those of
 * canoeing and kayaking.
 */
package o

class ActivityRowing(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "rowing", nameRes, iconRes, group) {

    companion object {
        const val ID = 5
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(1.3f, 2.8f))
        ranges.add(ActivityRange(2.2f, 5.8f))
        ranges.add(ActivityRange(2.7f, 12.5f))
    }
}
