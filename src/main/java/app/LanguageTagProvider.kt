package app

/**
 * A locale that can be written as an IETF BCP 47 language tag.
 */
interface LanguageTagProvider {

    /**
     * The language tag of this locale, e.g. "en-US".
     */
    fun toLanguageTag(): String
}
