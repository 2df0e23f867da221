package app

/**
 * Dump of a database as SQL: the statements that build it again, in the order they run.
 */
class SQLDump(val statements: List<String>)
