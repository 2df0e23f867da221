/*
 * Cycling entry, ID 20, with scale overridden to 4 and seven fixed range pairs whose values rise
 * pair by pair. Handbike reads its ranges from this entry through the registry, so edits here
 * reach handbike as well.
 */
package o

class ActivityCycling(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "cycling", nameRes, iconRes, group) {

    companion object {
        const val ID = 20
    }

    override val scale: Float
        get() = 4f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(2.5f, 3.5f))
        ranges.add(ActivityRange(4.2f, 5.8f))
        ranges.add(ActivityRange(4.9f, 6.8f))
        ranges.add(ActivityRange(5.8f, 8.0f))
        ranges.add(ActivityRange(6.7f, 10.0f))
        ranges.add(ActivityRange(7.8f, 12.0f))
        ranges.add(ActivityRange(9.0f, 15.8f))
    }
}
