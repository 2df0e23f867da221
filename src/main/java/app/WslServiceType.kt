package app

/**
 * Kind of a shared web map service: WMS and WMTS serve map images, WFS serves features.
 */
enum class WslServiceType {
    WMS,
    WMTS,
    WFS
}
