package o

import com.dradenia.locus.core.R
import common.AppHolder

/**
 * Class contains all preferences with URIs and links.
 */
object UriKeys {

    /**
     * Get URI for online maps download.
     */
    val lomapsOnline2: BaseKey.StringKey = UriPreferenceKeys()

    /**
     * Get URI for online maps download from Here service.
     */
    val aerialHere = BaseKey.StringKey("key_maps_online_aerial_here")

    /**
     * Get URI for online maps download from Here service.
     */
    val baseHere = BaseKey.StringKey("key_maps_online_base_here")

    /**
     * Get support email address.
     */
    val supportEmail = BaseKey.StringKey(
        key = "uri_support_email",
        defValue = R.string.default_rc_uri_support_email
    )

    /**
     * Get URI for app banner.
     */
    val bannerApp = BaseKey.StringKey(
        key = "uri_banner_app",
        defValue = R.string.default_rc_uri_banner_app
    )

    /**
     * Get URI for overview map data.
     */
    val mapsOverviewDir = BaseKey.StringKey(
        key = "uri_maps_overview_dir2",
        defValue = R.string.default_rc_uri_maps_overview_dir
    )

    /**
     * Get URI used when Overview Maps version is unknown.
     */
    val mapsOverviewUnknown = BaseKey.StringKey(
        key = "uri_maps_overview_unknown2",
        defValue = R.string.default_rc_uri_maps_overview_unknown
    )

    /**
     * Get URI for negative answer of the rating dialog.
     */
    val rateUsNeg = BaseKey.StringKey(
        key = "uri_rate_us_neg",
        defValue = R.string.default_rc_uri_rate_us_neg
    )

    /**
     * Get URI for positive answer of the rating dialog. Falls back to the
     * Google Play page of the app in Google Play version.
     */
    val rateUsPos = object : BaseKey.StringKey(
        key = "uri_rate_us_pos",
        defValue = R.string.default_rc_uri_rate_us_pos
    ) {

        /**
         * Get pure value of this key.
         */
        override fun getValue(): String {
            return super.getValue().let {
                if (it.isBlank() && ResourceHelper.getBool(R.bool.param_version_from_google_play)) {
                    "https://play.google.com/store/apps/details?id=" +
                            AppHolder.instance.getContext().packageName
                } else {
                    it
                }
            }
        }
    }

    /**
     * Get news URI.
     */
    val news = BaseKey.StringKey(
        key = "uri_news",
        defValue = R.string.default_rc_uri_news
    )

    /**
     * Get URI for weather data.
     */
    val weatherDir = BaseKey.StringKey(
        key = "uri_weather_dir2",
        defValue = R.string.default_rc_uri_weather_dir
    )

    /**
     * Social links.
     */
    private val youtube = BaseKey.StringKey(
        key = "uri_youtube",
        defValue = R.string.default_rc_uri_youtube
    )
    val facebook = BaseKey.StringKey(
        key = "uri_facebook",
        defValue = R.string.default_rc_uri_facebook
    )
    val twitter = BaseKey.StringKey(
        key = "uri_twitter",
        defValue = R.string.default_rc_uri_twitter
    )

    /**
     * Links.
     */
    val homepage = BaseKey.StringKey(
        key = "uri_homepage",
        defValue = R.string.default_rc_uri_homepage
    )
    val manual = BaseKey.StringKey(
        key = "uri_manual",
        defValue = R.string.default_rc_uri_manual
    )
    val supportWeb = BaseKey.StringKey(
        key = "uri_support_web",
        defValue = R.string.default_rc_uri_support_web
    )

    /**
     * Links for terms of service.
     */
    val tosEula = BaseKey.StringKey(
        key = "uri_tos_eula",
        defValue = R.string.default_rc_uri_tos_eula
    )
    val tosGdpr = BaseKey.StringKey(
        key = "",
        defValue = R.string.default_rc_uri_tos_gdpr
    )

    /**
     * Translation link.
     */
    val translate = BaseKey.StringKey(
        key = "uri_translate",
        defValue = R.string.default_rc_uri_translate
    )
}
