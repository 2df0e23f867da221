/*
 * Walking entry, ID 19, with five fixed range pairs rising in both values; hiking builds its
 * ranges from these, keeping each first value and multiplying each second by 1.15.
 */
package o

class ActivityWalking(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "walking", nameRes, iconRes, group) {

    companion object {
        const val ID = 19
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.9f, 2.0f))
        ranges.add(ActivityRange(1.1f, 3.0f))
        ranges.add(ActivityRange(1.6f, 4.3f))
        ranges.add(ActivityRange(2.0f, 7.0f))
        ranges.add(ActivityRange(2.2f, 8.3f))
    }
}
