package o

import kotlin.jvm.internal.Lambda

object SavePackedFloatPair : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, PackedFloatPair, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: PackedFloatPair): Any? = notifyStopped(p1, p2.packedValue())

    fun notifyStopped(moshiAdapterDate: UtilsJsonK.MoshiAdapterDate, packed: Long): Any? {
        // The empty value is stored as false
        if (PackedFloatPair.isSame(packed, PackedFloatPair.Companion.empty())) {
            return false
        }
        // Any other value becomes a two-item Float list, first then second. RestorePackedFloatPair
        // reads these by index and rejects null.
        return listOf(RemovePropertiesErrorException.read(PackedFloatPair.first(packed)) as Float, RemovePropertiesErrorException.read(PackedFloatPair.second(packed)) as Float)
    }
}
