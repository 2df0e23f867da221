/*
 * Scooter entry, ID 31, key "scooter", with a single range pair from 2.0 to 5.0.
 */
package o

class ActivityScooter(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "scooter", nameRes, iconRes, group) {

    companion object {
        const val ID = 31
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(2.0f, 5.0f))
    }
}
