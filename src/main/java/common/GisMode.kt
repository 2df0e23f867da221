package common

/**
 * Mode of the GIS main screen; the bottom sheet follows it.
 */
enum class GisMode {
    /** Basic mode: map with the sheet collapsed. */
    DEFAULT
}
