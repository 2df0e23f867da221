package o

/**
 * One track to merge into another, with the marker ([pointLink]) its start point gets in the
 * merged track, if any.
 */
class TrackSegment(val track: TrackRecord, val pointLink: RoutePoint?)
