package o

/**
 * A location as background tasks receive it: the same as [Location2].
 */
typealias ITrackPoint2 = Location2
