/*
 * Handbike entry, ID 34; its ranges are copied from the cycling entry through the registry, but
 * cycling's scale override is not.
 */
package o

class ActivityHandbike(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "handbike", nameRes, iconRes, group) {

    companion object {
        const val ID = 34
    }

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.addAll(ActivityRegistry.byId(ActivityCycling.ID).ranges())
    }
}
