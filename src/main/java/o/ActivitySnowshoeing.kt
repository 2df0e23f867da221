/*
 * Snowshoeing entry, ID 3, one pair from 0.0 to 5.3; byKey matches only the key spelled
 * "showshoeing", ignoring case.
 */
package o

class ActivitySnowshoeing(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "showshoeing", nameRes, iconRes, group) {

    companion object {
        const val ID = 3
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 5.3f))
    }
}
