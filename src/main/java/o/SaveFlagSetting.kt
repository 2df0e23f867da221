/*
 * Saves a FlagSetting as whatever its read() returns, and the MoshiAdapterDate argument is not
 * used.
 */
package o

import kotlin.jvm.internal.Lambda

object SaveFlagSetting : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, FlagSetting, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: FlagSetting): Any? = media(p1, p2)

    fun media(moshiAdapterDate: UtilsJsonK.MoshiAdapterDate, flagSetting: FlagSetting): Any? {
        return flagSetting.read()
    }
}
