package o

/**
 * An error an action ended with.
 */
class Failure(val message: String?, val cause: Throwable? = null)
