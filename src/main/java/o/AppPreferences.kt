package o

/**
 * The application's settings, under the name some callers use.
 */
typealias AppPreferences = AppSettings
