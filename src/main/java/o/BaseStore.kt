package o

/**
 * Base of the stores that keep the data of one [owner].
 */
abstract class BaseStore(protected val owner: Owner<*>)
