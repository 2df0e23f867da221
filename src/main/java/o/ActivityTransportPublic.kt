/*
 * Public transport entry, ID 16, key "transport_public", holding one range pair from 0.0 to 1.3.
 */
package o

class ActivityTransportPublic(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_public", nameRes, iconRes, group) {

    companion object {
        const val ID = 16
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 1.3f))
    }
}
