/*
 * Holds a location with a count of locations and horizontal and vertical accuracy values.
 */
package o

data class StabilizedGpsState(val loc: Location2, val numOfLocs: Int, val accHor: Double, val accVer: Double)
