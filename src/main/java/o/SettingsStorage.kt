package o

/**
 * Storage of the app's settings: the settings themselves ([AppSettings]).
 */
typealias SettingsStorage = AppSettings
