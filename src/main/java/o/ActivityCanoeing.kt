/*
 * Canoeing entry, ID 7, key "canoeing"; its three fixed range pairs are the same as those of
 * kayaking and rowing.
 */
package o

class ActivityCanoeing(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "canoeing", nameRes, iconRes, group) {

    companion object {
        const val ID = 7
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(1.3f, 2.8f))
        ranges.add(ActivityRange(2.2f, 5.8f))
        ranges.add(ActivityRange(2.7f, 12.5f))
    }
}
