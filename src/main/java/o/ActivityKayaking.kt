/*
 * Kayaking entry, ID 6, key "kayaking"; its three range pairs equal those of canoeing and rowing
 * but are written out separately here.
 */
package o

class ActivityKayaking(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "kayaking", nameRes, iconRes, group) {

    companion object {
        const val ID = 6
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(1.3f, 2.8f))
        ranges.add(ActivityRange(2.2f, 5.8f))
        ranges.add(ActivityRange(2.7f, 12.5f))
    }
}
