package o

/**
 * Saver of the app's settings to the disk: the settings themselves ([AppSettings.save]).
 */
typealias PrefsSaver = AppSettings
