package o

import android.net.Uri

/**
 * Keeps track of session UTM values.
 */
internal object CampaignUtmTracker {

    /**
     * UTM source parameter.
     */
    private var utmSource = ""

    /**
     * UTM medium parameter.
     */
    private var utmMedium = ""

    /**
     * UTM campaign parameter.
     */
    private var utmCampaign = ""

    /**
     * Obtain session params from the intent of the started activity.
     *
     * @param activity calling context.
     */
    fun onActivityStart(activity: AppActivity) {
        // Any exception is logged and the values stored so far stay unchanged.
        try {
            val data = parseUtm(activity.intent.data)

            // A start whose URI has no UTM values and no authority keeps the values from the
            // earlier start for the rest of the session.
            if (data.isNotEmpty()) {
                utmSource = data["utm_source"] ?: ""
                utmMedium = data["utm_medium"] ?: ""
                utmCampaign = data["utm_campaign"] ?: ""
            }

        } catch (e: Exception) {
            app.Logger4.e(e, "activityOnStart($activity)")
        }
    }

    /**
     * Parse incoming Uri and search UTM params.
     *
     * @return pre-parsed UTM values.
     */
    private fun parseUtm(uri: Uri?): HashMap<String, String> {
        val map = hashMapOf<String, String>()

        // simple check for null
        if (uri == null) {
            return map
        }

        // check if we have UTM params
        if (uri.getQueryParameter("utm_campaign") != null) {
            // The presence of utm_campaign decides the branch; a missing medium or source is
            // stored as an empty string.
            map["utm_campaign"] = uri.getQueryParameter("utm_campaign") ?: ""
            map["utm_medium"] = uri.getQueryParameter("utm_medium") ?: ""
            map["utm_source"] = uri.getQueryParameter("utm_source") ?: ""
        } else if (uri.authority != null) {
            // Without utm_campaign, any URI with an authority counts as a referral, with the
            // authority as the source.
            map["utm_medium"] = "referral"
            map["utm_source"] = uri.authority!!
        }

        return map
    }
}
