/*
 * Rebuilds an AddSecondaryEmailsErrorException by casting the saved value to Int, and invoke just
 * forwards to read.
 */
package o

import kotlin.jvm.internal.Lambda

object RestoreAddSecondaryEmailsError : Lambda<AddSecondaryEmailsErrorException>(1), Function1<Any, AddSecondaryEmailsErrorException> {
    override fun invoke(p1: Any): AddSecondaryEmailsErrorException = read(p1)

    @JvmName(name = "read")
    fun read(obj: Any): AddSecondaryEmailsErrorException {
        return AddSecondaryEmailsErrorException(obj as Int)
    }
}
