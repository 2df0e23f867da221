/*
 * Truck transport entry, ID 14, key "transport_truck", with scale overridden to 15 and one range
 * pair from 0.0 to 1.3.
 */
package o

class ActivityTransportTruck(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_truck", nameRes, iconRes, group) {

    companion object {
        const val ID = 14
    }

    override val scale: Float
        get() = 15f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 1.3f))
    }
}
