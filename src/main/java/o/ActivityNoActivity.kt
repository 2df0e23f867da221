/*
 * No-activity entry, ID 0, which the registry hands back whenever a lookup by ID or key fails; one
 * pair, 0.0 to 1.3.
 */
package o

class ActivityNoActivity(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "no_activity", nameRes, iconRes, group) {

    companion object {
        const val ID = 0
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 1.3f))
    }
}
