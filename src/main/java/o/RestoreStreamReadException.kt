package o

import kotlin.jvm.internal.Lambda

object RestoreStreamReadException : Lambda<StreamReadException>(1), Function1<Any, StreamReadException> {
    override fun invoke(p1: Any): StreamReadException = setUntilLevel(p1)

    @JvmName(name = "setUntilLevel")
    fun setUntilLevel(f: Any): StreamReadException {
        // The saved value must be a Float, or the cast throws ClassCastException.
        return StreamReadException.read(StreamReadException.fromFloat(f as Float))
    }
}
