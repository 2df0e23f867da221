/*
 * Saves a NoThrowOutputStream.HiddenException as a four-element list. The header goes through
 * RemovePropertiesErrorException.read, then firstEntries, secondEntries and write() each go
 * through mapItem with the default converter and the given MoshiAdapterDate.
 */
package o

import kotlin.jvm.internal.Lambda

object SaveHiddenException : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, NoThrowOutputStream.HiddenException, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: NoThrowOutputStream.HiddenException): Any? {
        return listOf(RemovePropertiesErrorException.read(p2.header()), RemovePropertiesErrorException.mapItem(p2.firstEntries(), RemovePropertiesErrorException.defaultConverter(), p1), RemovePropertiesErrorException.mapItem(p2.secondEntries(), RemovePropertiesErrorException.defaultConverter(), p1), RemovePropertiesErrorException.mapItem(p2.write(), RemovePropertiesErrorException.defaultConverter(), p1))
    }
}
