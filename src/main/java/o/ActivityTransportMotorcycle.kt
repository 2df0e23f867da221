/*
 * Motorcycle transport entry, ID 13, key "transport_motorcycle", scale 15, with a single range
 * pair from 0.0 to 2.8.
 */
package o

class ActivityTransportMotorcycle(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_motorcycle", nameRes, iconRes, group) {

    companion object {
        const val ID = 13
    }

    override val scale: Float
        get() = 15f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 2.8f))
    }
}
