package o

import kotlin.jvm.internal.Lambda

object SaveStreamReadException : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, StreamReadException, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: StreamReadException): Any? = notifyOtherRecipientDisconnected(p1, p2.write())

    /**
     * The Float from write() is stored unchanged, and the restore side casts it back.
     */
    fun notifyOtherRecipientDisconnected(moshiAdapterDate: UtilsJsonK.MoshiAdapterDate, f: Float): Any? {
        return f
    }
}
