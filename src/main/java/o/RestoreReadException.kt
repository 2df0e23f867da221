/*
 * Rebuilds an IOUtil.ReadException from a four-element saved list. The first two items are cast
 * directly to PrimaryOption and SecondaryOption, and the third goes through a PackedLong converter
 * and is unwrapped with write(). The fourth goes through a NestedSetting converter.
 */
package o

import kotlin.jvm.internal.Lambda

object RestoreReadException : Lambda<IOUtil.ReadException>(1), Function1<Any, IOUtil.ReadException> {
    override fun invoke(p1: Any): IOUtil.ReadException = getLeftDiff(p1)

    @JvmName(name = "getLeftDiff")
    fun getLeftDiff(obj: Any): IOUtil.ReadException {
        val list = obj as List<*>
        val primaryOption = list[0] as PrimaryOption?
        val secondaryOption = list[1] as SecondaryOption?
        val measureItem = list[2]
        val measureConverter: ValueConverter<PackedLong, Any> = RemovePropertiesErrorException.read(PackedLong.Companion)
        val measure: PackedLong? = if (measureItem == false || measureItem == null) null else measureConverter.read(measureItem)
        // A measure stored as false or null throws here, while a nested setting stored that way
        // below just becomes null.
        val measureValue = measure!!.write()
        val settingItem = list[3]
        val settingConverter: ValueConverter<NestedSetting, Any> = RemovePropertiesErrorException.converterOf(NestedSetting.Companion)
        val nestedSetting: NestedSetting? = if (settingItem != false && settingItem != null) settingConverter.read(settingItem) else null
        return IOUtil.ReadException(primaryOption, secondaryOption, measureValue, nestedSetting)
    }
}
