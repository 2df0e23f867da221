package o

/**
 * The store of the application's settings, under the name the preference classes use.
 */
typealias PreferenceStore = AppSettings
