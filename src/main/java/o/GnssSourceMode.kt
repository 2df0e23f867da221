/*
 * Kinds of location source; only GNSS turns on the update-rate filter in onLocationChanged.
 */
package o

enum class GnssSourceMode {
    GNSS,
    SIMULATION,
    UNDEFINED
}
