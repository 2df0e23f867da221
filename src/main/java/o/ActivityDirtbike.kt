/*
 * Dirtbike entry, ID 40, key "dirtbike", with scale overridden to 10 and a single range pair from
 * 0.0 to 5.6.
 */
package o

class ActivityDirtbike(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "dirtbike", nameRes, iconRes, group) {

    companion object {
        const val ID = 40
    }

    override val scale: Float
        get() = 10f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(0.0f, 5.6f))
    }
}
