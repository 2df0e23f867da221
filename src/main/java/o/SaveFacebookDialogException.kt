/*
 * Saves a FacebookDialogException as a list that holds each FacebookException in order. Each one
 * is passed through mapItem with the FacebookException converter and the given MoshiAdapterDate,
 * and RestoreFacebookDialogException reads the list back element by element.
 */
package o

import java.util.ArrayList
import kotlin.jvm.internal.Lambda

object SaveFacebookDialogException : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, FacebookDialogException, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: FacebookDialogException): Any? = extraCallbackWithResult(p1, p2)

    fun extraCallbackWithResult(moshiAdapterDate: UtilsJsonK.MoshiAdapterDate, facebookDialogException: FacebookDialogException): Any? {
        val read: List<FacebookException> = facebookDialogException.read()
        val arrayList = ArrayList<Any?>(read.size)
        for (facebookException in read) {
            arrayList.add(RemovePropertiesErrorException.mapItem(facebookException, RemovePropertiesErrorException.converter(FacebookException.Companion), moshiAdapterDate))
        }
        return arrayList
    }
}
