/*
 * Holds chart settings: the constructor properties supply ChartLayout, and every SettingsSource
 * member is forwarded to the given settings object.
 */
package o

class ChartOptions(
    val style: ChartStyle,
    val count: Int,
    val visible: Boolean,
    val scale: Float,
    settings: SettingsSource,
    val secondaryScale: Float,
    override val series: List<SeriesInfo>,
    override val rows: Int,
    override val columns: Int,
    override val depth: Int,
    override val isAnimate: Boolean,
    override val widthSpec: WidthSpec,
    private val labelRes: Int,
    override val spacing: Int
) : ChartLayout, SettingsSource by settings {
    /**
     * Recomputed from startIndex and endIndex on every read, never stored.
     */
    override val timestamp: Long
        get() = ChartTiming.compute(startIndex, endIndex)
}
