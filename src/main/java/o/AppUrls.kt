package o

import com.dradenia.locus.core.R

/**
 * Web addresses of the app (string resources of the build; an empty one means none).
 */
object AppUrls {

    /** One address, read from its string resource. */
    class Address internal constructor(private val resId: Int) {
        /** The address, empty when the build has none. */
        fun url(): String = ResourceUtils.getS(resId)
    }

    @JvmStatic
    fun website(): Address = Address(R.string.url_app_website)

    @JvmStatic
    fun eula(): Address = Address(R.string.url_app_eula)

    @JvmStatic
    fun privacy(): Address = Address(R.string.url_app_privacy)

    @JvmStatic
    fun news(): Address = Address(R.string.url_app_news)
}
