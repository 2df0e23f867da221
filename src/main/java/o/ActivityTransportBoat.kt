/*
 * Boat transport entry, ID 28, key "transport_boat", with one range pair from 0.0 to 1.3.
 */
package o

class ActivityTransportBoat(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_boat", nameRes, iconRes, group) {

    companion object {
        const val ID = 28
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 1.3f))
    }
}
