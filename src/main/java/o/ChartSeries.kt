package o

/**
 * One line of a track chart: the values of series [id] ([TrackChart]'s ids) titled [label], over
 * the X axis values [x].
 */
class ChartSeries(val id: Int, val label: String, val x: ChartData, val y: ChartData)
