package o

/**
 * A language code, such as "en" or "cs".
 */
@JvmInline
value class LanguageCode(val code: String)
