/*
 * Property delegate that keeps a Fragment's value in its arguments Bundle under the property's
 * name. Writing creates the Bundle first if there is none. Reading a name that is absent or holds
 * null throws IllegalStateException.
 */
package o

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FragmentArgument<T : Any> : ReadWriteProperty<Fragment, T> {

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return getValueFromFragment(thisRef, property)
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        setValueInFragment(thisRef, property, value)
    }

    @Suppress("UNCHECKED_CAST")
    fun getValueFromFragment(thisRef: Fragment, property: KProperty<*>): T {
        // The cast to T is unchecked because of erasure, so a stored value of another type fails
        // only where the caller uses it as T.
        return (thisRef.arguments?.get(property.name) ?: error("Property ${property.name} could not be read"))
                as T
    }

    fun setValueInFragment(thisRef: Fragment, property: KProperty<*>, value: T) {
        if (thisRef.arguments == null) thisRef.arguments = Bundle()
        thisRef.arguments?.put(property.name, value)
    }
}
