/*
 * Abstract base for locale-bound text generators, plus a companion that caches and chooses them.
 * Subclasses supply the formatting and phrase building, while the base only keeps the locale and
 * its decimal separator. The companion holds three cached generators, each stored with the
 * language it was built for: the main one from getInstance, a GeneratorReverted fallback for the
 * settings locale, and one for the device default locale. getInstance asks GeneratorLoader for a
 * locale-specific generator and falls back to the GeneratorReverted one when none loads or the
 * loaded one rejects the requested version.
 */
package o

import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt
import app.Logger4

abstract class GeneratorFactory(private val locale: Locale) {

    /**
     * Looked up once from the constructor locale, so it does not follow later changes to the
     * locale.
     */
    private val decimalSeparator: Char = DecimalFormatSymbols(locale).decimalSeparator

    fun localeValue() = this.locale

    protected fun separator(): Char {
        return this.decimalSeparator
    }

    abstract fun formatString(value: Double, error: Float): String

    abstract fun formatType(value: TurnType?): String

    abstract fun generateText(phrases: MutableList<String>, withDistance: Boolean, distance: Double, command: String, extraCommand: String?)

    protected abstract fun isValidLocale(version: Version): Boolean

    abstract fun kind(kind: SpeechEvent): String

    abstract fun show(value: Double, error: Float): String

    enum class Mode {
        BASIC,
        NAVIGATION,
        ELEVATION;
    }

    enum class SpeechEvent {
        THEN,
        VOICE_SET,
        RECALCULATED,
        NAVIGATION_START_CAR,
        NAVIGATION_START_BICYCLE,
        NAVIGATION_START_FOOT,
        NAV_TOO_FAR_FROM_TRACK,
        POI_ALERT_NOTIFY_ONE_POINT,
        POI_ALERT_NOTIFY_MORE_POINTS,
        SPECIAL_COMMA,
        SPECIAL_PERIOD;
    }

    /**
     * Holds either a pair of strings or a single third string; the pair takes priority whenever
     * both first and second are set.
     */
    class Tokens {
        private var first: String? = null
        private var second: String? = null

        @JvmField
        var third: String? = null

        fun first(value: String?) {
            this.first = value
        }

        fun second(value: String?) {
            this.second = value
        }

        /**
         * True when the pair is complete or third is set; a lone first or second without its
         * partner counts as nothing.
         */
        fun hasAny(): Boolean {
            return this.first != null && this.second != null || this.third != null
        }

        /**
         * Appends the two pair entries, or else third, so at most two strings are added, and none
         * when hasAny is false.
         */
        fun addTo(list: MutableList<String>) {
            if (!this.hasAny()) {
                return
            }
            if (this.first != null && this.second != null) {
                list.add(this.first!!)
                list.add(this.second!!)
                return
            }
            this.third?.let { list.add(it) }
        }

        /**
         * Returns the pair joined by a space, otherwise third, otherwise an empty string.
         */
        fun text(): String {
            var tmp = ""
            if (this.first != null && this.second != null) {
                tmp =  "" + this.first + " " + this.second
            } else if (this.third != null) {
                tmp = "" + this.third
            }
            return tmp
        }

    }

    enum class Version(val code: Int) {
        VERSION_1(1),
        VERSION_2(2),
        VERSION_3(3),
        VERSION_4(4),
        VERSION_5(5),
        VERSION_6(6);
    }

    companion object {

        private var instance: GeneratorFactory? = null
        private var instanceLanguage: String? = null
        private var translated: GeneratorFactory? = null
        private var translatedLanguage: String? = null
        private var deviceTranslated: GeneratorFactory? = null
        private var deviceTranslatedLanguage: String? = null

        @JvmStatic
        fun get(version: Version): GeneratorFactory {
            return getInstance(version)
        }

        fun getInstance(version: Version, locale: Locale = LocaleSettings.getLocale()): GeneratorFactory {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                        "getInstance(" + version + ", " + locale + "), isInstanceValid: "
                                + isValid(instance, instanceLanguage, version, locale))
            }
            // The cached instance is rebuilt only when isValid fails, so a change of language or
            // an unsupported version replaces it; the new language is stored with it.
            if (!isValid(instance, instanceLanguage, version, locale)) {
                instance = createGenerator(version, locale)
                instanceLanguage = locale.language
            }
            // Not null here: either the cache passed isValid, which requires a non-null generator,
            // or it was just assigned.
            return instance!!
        }

        private fun createGenerator(version: Version, locale: Locale): GeneratorFactory {
            val generator = GeneratorLoader.load(locale)
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                        "createGenerator(" + version + ", " + locale + "), gen: " + generator)
            }
            if (generator != null && generator.isValidLocale(version)) {
                return generator
            }
            val warnConfig = LogCategory.default
            if (warnConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(warnConfig, null),
                        "createGenerator(" + version + ", " + locale + "), generator not created or invalid version: "
                                + generator + ", using translated: " + getTranslated(locale))
            }
            return getTranslated(locale)
        }

        fun getTranslated(locale: Locale = LocaleSettings.getLocale()): GeneratorFactory {
            // VERSION_5 is passed, but isValid accepts any GeneratorReverted, so only a change of
            // language rebuilds this cache.
            if (!isValid(translated, translatedLanguage, Version.VERSION_5, locale)) {
                translated = GeneratorReverted(locale)
                translatedLanguage = locale.language
            }
            return translated!!
        }

        /**
         * Uses the device default locale rather than the settings locale, and keeps its own cache
         * separate from getTranslated.
         */
        fun getDeviceTranslated(locale: Locale = Locale.getDefault()): GeneratorFactory {
            if (!isValid(deviceTranslated, deviceTranslatedLanguage, Version.VERSION_5, locale)) {
                deviceTranslated = GeneratorReverted(locale)
                deviceTranslatedLanguage = locale.language
            }
            return deviceTranslated!!
        }

        // a cached generator is reused only for the same language and a supported version
        private fun isValid(generator: GeneratorFactory?, language: String?, version: Version, locale: Locale): Boolean {
            return generator != null && language != null
                    && language == locale.language
                    && (generator.isValidLocale(version) || generator is GeneratorReverted)
        }

        /**
         * Rounds a distance for display. Below 5 it truncates to one decimal (3.27 gives "3.2"),
         * and below 10 it truncates to a whole number (7.8 gives "7"). Below 100 it truncates to
         * tens (47 gives "40"). Below 1050 it snaps to the nearest hundred, with cut points at
         * 150, 250 and so on (120 gives "100"), and beyond that it rounds to hundreds (1234 gives
         * "1200"). Values below 5 print as a Double, so 3.0 appears as "3.0".
         */
        fun formatDistance(value: Double): String {
            return ((if (value < 5.0) ((value * 10.0).toInt()) / 10.0
            else if (value < 10.0) value.toInt()
            else if (value < 100.0) ((value / 10.0).toInt()) * 10
            else if (value < 150.0) 100
            else if (value < 250.0) 200
            else if (value < 350.0) 300
            else if (value < 450.0) 400
            else if (value < 550.0) 500
            else if (value < 650.0) 600
            else if (value < 750.0) 700
            else if (value < 850.0) 800
            else if (value < 950.0) 900
            else if (value < 1050.0) 1000
            else (value / 100.0).roundToInt() * 100).toString())
        }

        /**
         * Converts 15 + value dp to pixels, truncates a tenth of that to an integer and divides it
         * by three; a pixel value of 60 gives 6, then 2. A zero result becomes 12.
         */
        fun formatSize(value: Float): Int {
            val size = (app.DisplayUtils.dpToPx(15.0f + value) / 10.0f).toInt() / 3
            return if (size == 0) {
                12
            } else {
                size
            }
        }

    }
}
