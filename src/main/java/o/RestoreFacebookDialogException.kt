/*
 * Rebuilds a FacebookDialogException from a saved list. Each element goes back into a
 * FacebookException through the converter that RemovePropertiesErrorException supplies, and the
 * original order is kept.
 */
package o

import java.util.ArrayList
import kotlin.jvm.internal.Lambda

object RestoreFacebookDialogException : Lambda<FacebookDialogException>(1), Function1<Any, FacebookDialogException> {
    override fun invoke(p1: Any): FacebookDialogException = isLaidOut(p1)

    @JvmName(name = "isLaidOut")
    fun isLaidOut(obj: Any): FacebookDialogException {
        val list = obj as List<*>
        val arrayList = ArrayList<FacebookException>(list.size)
        for (obj2 in list) {
            val converter: ValueConverter<FacebookException, Any> = RemovePropertiesErrorException.converter(FacebookException.Companion)
            // A stored false or null means no value
            val facebookException: FacebookException? = if (obj2 == false || obj2 == null) null else converter.read(obj2)
            // Because of the !!, an element stored as false or null throws a NullPointerException,
            // so every element must hold a saved value.
            arrayList.add(facebookException!!)
        }
        return FacebookDialogException(arrayList)
    }
}
