/*
 * Names five map data scopes; the three SUBS ones differ as both, online or offline.
 */
package o

enum class MapDataScope {
    APP,
    TILES,
    SUBS_BOTH,
    SUBS_ONLINE,
    SUBS_OFFLINE
}
