/*
 * Saves an IOUtil.ReadException as a four-element list in the slot order that RestoreReadException
 * reads. primaryOption and secondaryOption go through read, the measure is wrapped by
 * PackedLong.read and mapped with the PackedLong converter, and the nested setting is mapped with
 * the NestedSetting converter.
 */
package o

import kotlin.jvm.internal.Lambda

object SaveReadException : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, IOUtil.ReadException, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: IOUtil.ReadException): Any? = show(p1, p2)

    fun show(moshiAdapterDate: UtilsJsonK.MoshiAdapterDate, readException: IOUtil.ReadException): Any? {
        return listOf(RemovePropertiesErrorException.read(readException.primaryOption()), RemovePropertiesErrorException.read(readException.secondaryOption()), RemovePropertiesErrorException.mapItem(PackedLong.read(readException.measure()), RemovePropertiesErrorException.read(PackedLong.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(readException.nestedSetting(), RemovePropertiesErrorException.converterOf(NestedSetting.Companion), moshiAdapterDate))
    }
}
