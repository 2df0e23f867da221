/*
 * Running entry, ID 18, scale 3, with twelve fixed range pairs whose first and second values both
 * rise from pair to pair. Dog canicross copies this list through the registry but sets its own
 * scale, so changing these pairs also changes canicross ranges.
 */
package o

class ActivityRunning(nameRes: Int, iconRes: Int, group: ActivityGroup) :
    ActivityItem(ID, "running", nameRes, iconRes, group) {

    companion object {
        const val ID = 18
    }

    override val scale: Float
        get() = 3f

    override fun buildRanges(ranges: MutableList<ActivityRange>) {
        ranges.add(ActivityRange(1.1f, 3.0f))
        ranges.add(ActivityRange(1.8f, 6.0f))
        ranges.add(ActivityRange(2.2f, 8.3f))
        ranges.add(ActivityRange(2.7f, 9.8f))
        ranges.add(ActivityRange(3.1f, 11.0f))
        ranges.add(ActivityRange(3.6f, 11.8f))
        ranges.add(ActivityRange(4.0f, 12.8f))
        ranges.add(ActivityRange(4.5f, 14.5f))
        ranges.add(ActivityRange(4.9f, 16.0f))
        ranges.add(ActivityRange(5.4f, 19.0f))
        ranges.add(ActivityRange(5.8f, 19.8f))
        ranges.add(ActivityRange(6.2f, 23.0f))
    }
}
