/*
 * Car transport entry, ID 12, key "transport_car", with scale overridden to 15 and one range pair
 * from 0.0 to 1.3.
 */
package o

class ActivityTransportCar(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_car", nameRes, iconRes, group) {

    companion object {
        const val ID = 12
    }

    override val scale: Float
        get() = 15f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 1.3f))
    }
}
