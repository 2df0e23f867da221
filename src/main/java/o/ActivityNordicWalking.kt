/*
 * Nordic walking entry, ID 25, key "nordic_walking", with one range pair from 0.0 to 4.8.
 */
package o

class ActivityNordicWalking(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "nordic_walking", nameRes, iconRes, group) {

    companion object {
        const val ID = 25
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 4.8f))
    }
}
