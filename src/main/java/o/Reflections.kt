package o

/**
 * Reaches fields that a class doesn't open.
 */
object Reflections {

    /**
     * Sets the field [name] of [target] (declared in its class or a superclass) to [value].
     */
    fun setField(target: Any, name: String, value: Any?) {
        var cls: Class<*>? = target.javaClass
        while (cls != null) {
            try {
                val field = cls.getDeclaredField(name)
                field.isAccessible = true
                field.set(target, value)
                return
            } catch (e: NoSuchFieldException) {
                cls = cls.superclass
            }
        }
        throw NoSuchFieldException(name)
    }
}
