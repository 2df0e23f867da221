package o

/**
 * Rectangle of double coordinates (left, top, right, bottom): the callers' name for
 * [BoundsHolder], which holds the members they use.
 */
typealias RectD = BoundsHolder
