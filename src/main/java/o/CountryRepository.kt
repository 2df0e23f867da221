package o

import android.content.res.AssetManager

/**
 * Flags of countries, as images the app carries in its assets ("flags/<country>.png").
 */
object CountryRepository {

    private const val FLAGS_DIR = "flags"

    /**
     * @param name name of the country, e.g. "Slovakia"
     * @return path of the country's flag image, `null` when the app has none for it
     */
    fun flagPath(name: String): String? {
        val assets: AssetManager = ResourceUtils.context.assets
        val file = "$name.png"
        val present = try {
            assets.list(FLAGS_DIR)?.contains(file) == true
        } catch (e: java.io.IOException) {
            false
        }
        return if (present) "file:///android_asset/$FLAGS_DIR/$file" else null
    }

    /**
     * @param iso3Country three-letter country code, e.g. "SVK"
     * @return path of the country's flag image, `null` when the app has none for it
     */
    fun flagFor(iso3Country: String): String? {
        val locale = java.util.Locale.getISOCountries()
                .map { java.util.Locale("", it) }
                .firstOrNull { runCatching { it.isO3Country }.getOrNull() == iso3Country }
                ?: return null
        return flagPath(locale.getDisplayCountry(java.util.Locale.ENGLISH))
    }
}
