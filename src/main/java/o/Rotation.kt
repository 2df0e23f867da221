package o

/**
 * How an item turns on the map: [BASIC] keeps the map's own rotation.
 */
enum class Rotation {
    BASIC
}
