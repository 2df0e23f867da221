package o

/**
 * Computed once, when the file is first loaded.
 */
val dbName: String = logTag("WrkDbPathHelper")

/**
 * List of database working files, which belong into DB
 */
val suffixes: Array<String> = arrayOf("-journal", "-shm", "-wal")
