package app

/**
 * Returns the shared default handler; the key is not used.
 */
fun defaultHandler(key: HandlerKey): Handler {
    // Every key yields the same object, so all callers share it.
    return DefaultHandler as Handler
}
