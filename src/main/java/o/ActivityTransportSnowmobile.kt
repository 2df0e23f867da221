/*
 * Snowmobile transport entry, ID 37, key "transport_snowmobile", with one range pair from 0.0 to
 * 3.5.
 */
package o

class ActivityTransportSnowmobile(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_snowmobile", nameRes, iconRes, group) {

    companion object {
        const val ID = 37
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 3.5f))
    }
}
