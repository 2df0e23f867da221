/*
 * Gives each highway category a fixed integer id; UNDEFINED uses 100.
 */
package app

enum class HighwayType(val id: Int) {
    MOTORWAY(1),
    PRIMARY(2),
    SECONDARY(3),
    TERTIARY(4),
    UNCLASSIFIED(5),
    RESIDENTIAL(6),
    TRACK(7),
    CYCLEWAY(8),
    PATH(9),
    UNDEFINED(100)
}
