package app

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Utility methods for reading / writing private object fields via reflections
 *
 * This class is utility to read or write private field value.
 */
object ReflectionUtils {



    // ////////////////////////////////////////////////////////
    // PRIVATE HELPERS
    // ////////////////////////////////////////////////////////

    /**
     * Get reference to object private field specified by name.
     *
     * @param objName
     * object where the field is located
     * @param fieldName
     * field from which we want to get value
     * @throws IllegalArgumentException if field is not found
     */
    private fun findField(objName: Any, fieldName: String): Field {
        // The search walks up from the runtime class through its superclasses, because
        // getDeclaredField sees only a class's own fields. This lets inherited private fields be
        // found.
        var klass: Class<*>? = objName.javaClass
        while (klass != null) {
            try {
                return klass.getDeclaredField(fieldName)
            } catch (e: NoSuchFieldException) {
                klass = klass.superclass
            }

        }

        // This is reached once the whole hierarchy, including Object, has no such field.
        throw IllegalArgumentException("Couldn't find field '" + fieldName
                + "' in object of type " + objName.javaClass.name)
    }

    // ////////////////////////////////////////////////////////
    // PUBLIC HELPERS
    // ////////////////////////////////////////////////////////

    /**
     * Returns content of object field.
     *
     * @param objName
     * which object should be used
     * @param fieldName
     * field from which we would like to read value
     * @return object from field specified by name or <i>null</i>
     * @throws IllegalArgumentException if field is not found
     * @throws IllegalAccessException if non public field can't
     * be made public (using setAccessible(true))
     */
    @Throws(IllegalAccessException::class)
    operator fun get(objName: Any, fieldName: String): Any? {
        val f = findField(objName, fieldName)
        if (!f.isAccessible) {
            // Private and protected fields need setAccessible before get() will read them.
            f.isAccessible = true
        }

        return f.get(objName)
    }

    /**
     * Set value of specified field to specified object.
     *
     * @param objName
     * which should be used
     * @param fieldName
     * which field should have set "value"
     * @param value
     * which will be set to "fieldName"
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    operator fun set(objName: Any, fieldName: String, value: Any?) {
        val f = findField(objName, fieldName)

        // remove final modifier from field
        if (Modifier.isFinal(f.modifiers)) {
            // This clears FINAL through the Field's "accessFlags" so that set() accepts a final
            // field. If a runtime lacks that member, NoSuchFieldException is thrown.
            val accessFlagsField = Field::class.java.getDeclaredField("accessFlags")
            accessFlagsField.isAccessible = true
            // For example, private final gives 0x12, and 0x12 and inv(0x10) leaves 0x02, which is
            // private.
            accessFlagsField.setInt(f, f.modifiers and Modifier.FINAL.inv())
        }

        // set value to field
        if (!f.isAccessible) {
            f.isAccessible = true
        }
        // A null value is accepted only for reference fields, because a primitive field throws
        // IllegalArgumentException.
        f.set(objName, value)
    }
}
