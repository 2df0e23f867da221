/*
 * Quadbike transport entry, ID 39, key "transport_quadbike", scale 15, with a single range pair
 * from 0.0 to 2.8.
 */
package o

class ActivityTransportQuadbike(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_quadbike", nameRes, iconRes, group) {

    companion object {
        const val ID = 39
    }

    override val scale: Float
        get() = 15f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 2.8f))
    }
}
