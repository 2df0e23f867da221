/*
 * Hiking entry, ID 15, derives its ranges from walking's: each pair keeps its first value and
 * multiplies the second by 1.15, so (0.9, 2.0) becomes (0.9, 2.3).
 */
package o

class ActivityHiking(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "hiking", nameRes, iconRes, group) {

    companion object {
        const val ID = 15
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        val values = ActivityRegistry.byId(ActivityWalking.ID).ranges()
        for (range in values) {
            ranges.add(ActivityRange(range.first, range.second * 1.15f))
        }
    }
}
