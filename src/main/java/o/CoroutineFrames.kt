package o

/**
 * Class name prefix of artificial coroutine stack frames.
 */
val TAG = "_COROUTINE"

/**
 * Creates an artificial stack frame for [method], located at the top frame of [e].
 */
fun coroutineFrame(e: Throwable, method: String): StackTraceElement {
    return buildFrame(e, method)
}

private fun buildFrame(e: Throwable, method: String): StackTraceElement {
    // Needs at least one frame; an empty stack trace throws here.
    val element = e.stackTrace[0]
    // The class becomes "_COROUTINE.<method>" with method "_"; file and line come from the top
    // frame of e.
    return StackTraceElement(
        "$TAG.$method",
        "_",
        element.fileName,
        element.lineNumber
    )
}
