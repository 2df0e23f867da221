package o

import android.net.Uri

/**
 * Configures the Wanderreit hiking map, id 64. At construction it picks either a paid subscription
 * URL or the free topo URL, depending on a key stored in AppSettings. Both layers then share the
 * chosen URL with a zoomOffset of 1. Each layer also gets a User-Agent header built from the map
 * id, the app version and an identity suffix.
 */
class WanderreitProvider(itemMapId: Int) : MapCreator(itemMapId) {
    init {
        visibility = Visibility.VISIBLE
        minZoom = 10
        maxZoom = 24
        name = MapTypes.defaultName()
        copyright = "<a href=\"http://www.wanderreitkarte.de\">Hiking Map (Nop)</a>, Map data <a href=\"http://www.openstreetmap.org/\">OpenStreetMap</a> (<a href=\"http://creativecommons.org/licenses/by-sa/2.0/\">CC-BY-SA</a>), DEM <a href=\"http://srtm.csi.cgiar.org\">CIAT</a>"
        providerId = -110
        countries = arrayOf("Europe")
        layers = intArrayOf(2)

        val mainUrl: String
        // The empty default sends construction down the free branch when no subscription key is
        // stored.
        val wrcKey = AppSettings.getString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION", "")

        when (itemMapId) {
            64 -> if (wrcKey.length > 0) {
                variant = "Wanderreit Paid"
                // The key enters the URL only after Uri.encode.
                mainUrl = "https://abo.wanderreitkarte.de/{z}/{x}/{y}.png/ticket/" + Uri.encode(wrcKey)
                secondaryLayer.timeout = Integer.MAX_VALUE
                typeIds = MapTypes.defaultTypeIds()
            } else {
                variant = "Wanderreit"
                mainUrl = "https://www.wanderreitkarte.de/topo/{z}/{x}/{y}.png"
                mainLayer.timeout = 5000
                secondaryLayer.timeout = 5000
                // The free branch limits typeIds to 16 through 20, while the paid branch uses the
                // defaults.
                typeIds = intArrayOf(16, 17, 18, 19, 20)
            }
            else -> throw IllegalArgumentException("Unsupported map: $itemMapId")
        }

        icon = "osm_reg_waderreit.png"
        description = "<a href=\"http://www.wanderreitkarte.de/licence_en.php\">Licence, data sources, usage policy</a><br />"

        mainLayer.setUrl(mainUrl, "{z}-8")
        mainLayer.zoomOffset = 1
        secondaryLayer.setUrl(mainUrl, "{z}-8")
        secondaryLayer.zoomOffset = 1

        // The suffix is A plus the device id, replaced by F plus the user's dradeniaUUID when a
        // logged-in user exists.
        var userAgent = "A" + AesKeyHelper.deviceId()
        val eLoc = AppSettings.getLoggedUser()
        if (eLoc != null) {
            userAgent = "F" + eLoc.dradeniaUUID
        }

        mainLayer.setHeaders(mapOf("User-Agent" to "Locus/" + itemMapId + "/" + AppInfo.versionName() + "/" + userAgent))
        // The secondary header differs from the main one only by a D appended to its leading
        // token.
        secondaryLayer.setHeaders(mapOf("User-Agent" to "LocusD/" + itemMapId + "/" + AppInfo.versionName() + "/" + userAgent))
    }
}
