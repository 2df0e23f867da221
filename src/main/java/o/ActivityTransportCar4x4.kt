/*
 * 4x4 car entry, ID 29, key "transport_car_4x4", with scale overridden to 10 and one range pair
 * from 0.0 to 1.3.
 */
package o

class ActivityTransportCar4x4(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "transport_car_4x4", nameRes, iconRes, group) {

    companion object {
        const val ID = 29
    }

    override val scale: Float
        get() = 10f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 1.3f))
    }
}
