/*
 * Saves a ModifyTemplateErrorException as a fixed fourteen-element list with one slot per entry,
 * so a matching restore must read the slots by the same positions. Packed fields are wrapped first
 * and then saved with their type's converter: primaryBits and write() go through
 * RawLongValue.convert, and both measures go through PackedLong.read. Nested objects such as
 * AddSecondaryEmailsError, FacebookDialogException, TransformSetting, FlagSetting and
 * DecorationSetting go through mapItem with their companion's converter.
 */
package o

import kotlin.jvm.internal.Lambda

object SaveModifyTemplateError : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, ModifyTemplateErrorException, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: ModifyTemplateErrorException): Any? = notifyDone(p1, p2)

    fun notifyDone(moshiAdapterDate: UtilsJsonK.MoshiAdapterDate, modifyTemplateErrorException: ModifyTemplateErrorException): Any? {
        // Slot 6 holds the constant -1, passed through read instead of taken from a field.
        // firstRaw, secondRaw and thirdRaw (slots 4, 5 and 7) use read alone without the
        // MoshiAdapterDate, while every other slot goes through mapItem.
        return listOf(RemovePropertiesErrorException.mapItem(RawLongValue.convert(modifyTemplateErrorException.primaryBits()), RemovePropertiesErrorException.converterFrom(RawLongValue.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(PackedLong.read(modifyTemplateErrorException.primaryMeasure()), RemovePropertiesErrorException.read(PackedLong.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(modifyTemplateErrorException.addSecondaryEmailsError(), RemovePropertiesErrorException.converterOf(AddSecondaryEmailsErrorException.Companion), moshiAdapterDate), RemovePropertiesErrorException.read(modifyTemplateErrorException.firstRaw()), RemovePropertiesErrorException.read(modifyTemplateErrorException.secondRaw()), RemovePropertiesErrorException.read(-1), RemovePropertiesErrorException.read(modifyTemplateErrorException.thirdRaw()), RemovePropertiesErrorException.mapItem(PackedLong.read(modifyTemplateErrorException.secondaryMeasure()), RemovePropertiesErrorException.read(PackedLong.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(modifyTemplateErrorException.read(), RemovePropertiesErrorException.read(StreamReadException.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(modifyTemplateErrorException.transformSetting(), RemovePropertiesErrorException.converterFrom(TransformSetting.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(modifyTemplateErrorException.facebookDialogException(), RemovePropertiesErrorException.read(FacebookDialogException.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(RawLongValue.convert(modifyTemplateErrorException.write()), RemovePropertiesErrorException.converterFrom(RawLongValue.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(modifyTemplateErrorException.flagSetting(), RemovePropertiesErrorException.converterFrom(FlagSetting.Companion), moshiAdapterDate), RemovePropertiesErrorException.mapItem(modifyTemplateErrorException.decorationSetting(), RemovePropertiesErrorException.read(DecorationSetting.Companion), moshiAdapterDate))
    }
}
