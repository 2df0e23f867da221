package o

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property of a fragment kept in the fragment's arguments, so that it outlives a re-creation of
 * the fragment: stored under [ARGUMENT_CODE] followed by the property's name. Long, Int, String
 * and Boolean values.
 */
class Complete<T> : ReadWriteProperty<Fragment, T> {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val key = ARGUMENT_CODE + property.name
        val args = thisRef.arguments
        check(args != null && args.containsKey(key)) { "Argument ${property.name} not set" }
        return args.get(key) as T
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        val args = thisRef.arguments ?: Bundle().also { thisRef.arguments = it }
        val key = ARGUMENT_CODE + property.name
        when (value) {
            is Long -> args.putLong(key, value)
            is Int -> args.putInt(key, value)
            is String -> args.putString(key, value)
            is Boolean -> args.putBoolean(key, value)
            else -> throw IllegalArgumentException("Unsupported argument ${property.name}: $value")
        }
    }

    companion object {

        /** Prefix of the argument keys. */
        const val ARGUMENT_CODE = "ARGUMENT_CODE_"
    }
}
