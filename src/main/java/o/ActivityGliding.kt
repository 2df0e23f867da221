/*
 * Gliding entry, ID 23, key "gliding", holding one range pair from 0.0 to 3.5.
 */
package o

class ActivityGliding(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "gliding", nameRes, iconRes, group) {

    companion object {
        const val ID = 23
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 3.5f))
    }
}
