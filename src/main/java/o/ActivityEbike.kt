/*
 * E-bike entry, ID 33, key "e_bike", with a single range pair from 0.0 to 4.0.
 */
package o

class ActivityEbike(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "e_bike", nameRes, iconRes, group) {

    companion object {
        const val ID = 33
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 4.0f))
    }
}
