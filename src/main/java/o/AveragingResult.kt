package o

/**
 * Result of averaging [count] locations ([TrackAverager]): the averaged [location] and the
 * estimated horizontal and vertical accuracy of it, in metres.
 */
class AveragingResult(
    val location: TrackPoint,
    val count: Int,
    val accuracyHor: Double,
    val accuracyVer: Double
)
