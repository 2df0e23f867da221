package o

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps a fragment's property in its arguments under the property's name, so the value outlives
 * the fragment's re-creation.
 */
class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val args = thisRef.arguments
            ?: throw IllegalStateException("No arguments to read '${property.name}' from")
        return args.get(property.name) as? T
            ?: throw IllegalStateException("Argument '${property.name}' is not set")
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        val args = thisRef.arguments ?: Bundle().also { thisRef.arguments = it }
        args.putAll(bundleOf(property.name to value))
    }
}
