/*
 * Inline skating entry, ID 17, with scale overridden to 3 and four fixed range pairs, each larger
 * in both values than the pair before it.
 */
package o

class ActivityInlineSkating(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "inline_skating", nameRes, iconRes, group) {

    companion object {
        const val ID = 17
    }

    override val scale: Float
        get() = 3f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(4.0f, 7.8f))
        ranges.add(ActivityRange(4.9f, 9.8f))
        ranges.add(ActivityRange(5.9f, 12.3f))
        ranges.add(ActivityRange(6.7f, 14.0f))
    }
}
