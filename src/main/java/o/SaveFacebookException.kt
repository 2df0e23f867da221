/*
 * Saves a FacebookException as the result of text() and ignores the MoshiAdapterDate.
 * RestoreFacebookException rebuilds it by casting that value to String.
 */
package o

import kotlin.jvm.internal.Lambda

object SaveFacebookException : Lambda<Any?>(2), Function2<UtilsJsonK.MoshiAdapterDate, FacebookException, Any?> {
    override fun invoke(p1: UtilsJsonK.MoshiAdapterDate, p2: FacebookException): Any? = getDecodedBitmap(p1, p2)

    fun getDecodedBitmap(moshiAdapterDate: UtilsJsonK.MoshiAdapterDate, facebookException: FacebookException): Any? {
        return facebookException.text()
    }
}
