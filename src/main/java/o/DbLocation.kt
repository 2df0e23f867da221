package o

/** Location of an item database: the database file that opens it. */
typealias DbLocation = app.DatabaseFile

/** Helpers of the item databases: the database utilities. */
typealias DbUtil = DbUtils
