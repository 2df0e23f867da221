package o

import java.lang.reflect.Modifier

/**
 * Text of a stored object for logs: its class name and the values of its own fields, in the form
 * "Name [field=value, ...]" that the stored objects' own toString methods use.
 */
object Serializer {

    fun format(value: Any): String {
        val fields = value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        return fields.joinToString(", ", value.javaClass.simpleName + " [", "]") { field ->
            field.isAccessible = true
            field.name + "=" + field.get(value)
        }
    }
}
