/*
 * Rebuilds a FacebookException from a saved String, and any other input throws ClassCastException
 * at the cast.
 */
package o

import kotlin.jvm.internal.Lambda

object RestoreFacebookException : Lambda<FacebookException>(1), Function1<Any, FacebookException> {
    override fun invoke(p1: Any): FacebookException = read(p1)

    @JvmName(name = "read")
    fun read(obj: Any): FacebookException {
        return FacebookException(obj as String)
    }
}
