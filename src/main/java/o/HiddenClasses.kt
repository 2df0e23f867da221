package o

/**
 * Loader of the classes that the shrinker hid behind numbers. The program holds none of them, so
 * every lookup fails with [ClassNotFoundException] and the callers take their failure path.
 */
object HiddenClasses {

    @JvmStatic
    fun load(index: Int, key: Char, length: Int): Any {
        throw ClassNotFoundException("hidden class $index/${key.code}/$length")
    }
}
