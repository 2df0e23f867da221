package app

/**
 * The application's log under the name of its diagnostic messages ([AppLog.log]).
 */
typealias Diagnostics = AppLog
