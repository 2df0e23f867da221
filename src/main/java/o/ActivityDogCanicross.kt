/*
 * Dog canicross entry, ID 32, scale 3; instead of fixed pairs it copies whatever ranges byId
 * returns for the running ID.
 */
package o

class ActivityDogCanicross(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "dog_canicross", nameRes, iconRes, group) {

    companion object {
        const val ID = 32
    }

    override val scale: Float
        get() = 3f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.addAll(ActivityRegistry.byId(ActivityRunning.ID).ranges())
    }
}
