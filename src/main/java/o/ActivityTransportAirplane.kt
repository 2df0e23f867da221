/*
 * Airplane transport entry, ID 27, key "transport_airplane", with one range pair from 0.0 to 1.8.
 */
package o

class ActivityTransportAirplane(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_airplane", nameRes, iconRes, group) {

    companion object {
        const val ID = 27
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 1.8f))
    }
}
