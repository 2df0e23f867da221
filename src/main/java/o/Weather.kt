package o

import com.dradenia.android.library.weather.R

/**
 * Weather feature of the app.
 */
class Weather private constructor() {

    /**
     * Configuration of the weather feature.
     */
    fun config(): Config = Config

    object Config {

        /**
         * Base address of the weather icons (a setting, pointing at this machine).
         */
        fun baseUrl(): String = ResourceUtils.getString(R.string.wea_icons_uri_base)
    }

    companion object {
        val instance = Weather()
    }
}
