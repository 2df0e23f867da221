/*
 * Small helpers that return an object's identity hash, call a block with a code and the fixed
 * value 1, and read the current thread's id and name on each access.
 */
package o

internal fun identityHash(
    obj: Any?,
): Int = System.identityHashCode(obj)

internal fun invokeWithCode(
    languageCode: LanguageCode,
    block: (LanguageCode, Int) -> Unit,
) {
    block(languageCode, 1)
}

internal val currentThreadId: Long
    get() = Thread.currentThread().id

internal val currentThreadName: String
    get() = Thread.currentThread().name
