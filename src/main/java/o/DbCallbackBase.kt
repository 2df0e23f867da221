package o

/**
 * The schema callbacks of the points and tracks databases extend the app's database file wrapper.
 */
typealias DbCallbackBase = app.DatabaseFile
