/*
 * Cross-country skiing entry, ID 1, key "cross_country_skiing"; buildRanges appends four fixed
 * pairs, and both values rise from each pair to the next.
 */
package o

class ActivityCrossCountrySkiing(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "cross_country_skiing", nameRes, iconRes, group) {

    companion object {
        const val ID = 1
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(1.1f, 6.8f))
        ranges.add(ActivityRange(2.0f, 9.0f))
        ranges.add(ActivityRange(2.9f, 12.5f))
        ranges.add(ActivityRange(3.6f, 15.0f))
    }
}
