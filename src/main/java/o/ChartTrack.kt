package o

/** The track a [TrackChart] was made of ([TrackChart.chartTrack]). */
class ChartTrack(val track: TrackRecord)
