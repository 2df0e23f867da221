package app

import com.dradenia.locus.core.R
import o.AppContext
import o.ResourceUtils

/**
 * Links of the application that its screens open in a browser or a store app.
 */
object AppLinks {

    /**
     * Page of the application in the store, where it is rated: the rate-us link of the resources,
     * else the Google Play page of the application.
     */
    fun playStore(): Link = Link(ResourceUtils.getString(R.string.default_rc_uri_rate_us_pos).ifBlank {
        "https://play.google.com/store/apps/details?id=" + AppContext.get().packageName
    })

    /**
     * Page where the user tells what to improve (the negative answer of the rate-us prompt).
     */
    fun feedback(): Link = Link(ResourceUtils.getString(R.string.default_rc_uri_rate_us_neg))

    /**
     * @param url address of the link
     */
    class Link(private val url: String) {

        fun getUrl(): String = url
    }
}
