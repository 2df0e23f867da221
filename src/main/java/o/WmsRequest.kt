/*
 * Names each WMS operation by the request string it carries.
 */
package o

enum class WmsRequest constructor(val requestName: String) {
    GET_CAPABILITIES("GetCapabilities"),
    GET_TILE("GetTile"),
    GET_FEATURE_INFO("GetFeatureInfo")
}
