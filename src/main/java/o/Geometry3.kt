package o

/**
 * Geometry of a map object or feature (points, lines, areas), under the name its users give it.
 */
typealias Geometry3 = Geometry
