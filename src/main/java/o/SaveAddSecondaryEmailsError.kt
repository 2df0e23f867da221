/*
 * Saves an AddSecondaryEmailsErrorException as the value of its code(), and the MoshiAdapterDate
 * argument is not used. RestoreAddSecondaryEmailsError reverses this by casting the value back to
 * Int.
 */
package o

import kotlin.jvm.internal.Lambda

object SaveAddSecondaryEmailsError : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, AddSecondaryEmailsErrorException, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: AddSecondaryEmailsErrorException): Any? = isLayoutRequested(p1, p2)

    fun isLayoutRequested(moshiAdapterDate: UtilsJsonK.MoshiAdapterDate, addSecondaryEmailsErrorException: AddSecondaryEmailsErrorException): Any? {
        return addSecondaryEmailsErrorException.code()
    }
}
