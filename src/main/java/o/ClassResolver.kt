package o

/**
 * Resolves a class that the shrinker hid behind numbers, under the name most callers use; the
 * lookup is the one of [HiddenClasses], so it fails and the callers take their failure path.
 */
object ClassResolver {

    @JvmStatic
    fun resolve(index: Int, key: Char, length: Int): Any = HiddenClasses.load(index, key, length)

    /** The same lookup with the key given first, as some callers pass it. */
    @JvmStatic
    fun resolve(key: Char, index: Int, length: Int): Any = HiddenClasses.load(index, key, length)

    @JvmStatic
    fun findClass(index: Int, key: Char, length: Int): Any = resolve(index, key, length)

    @JvmStatic
    fun resolveClass(index: Int, key: Char, length: Int): Any = resolve(index, key, length)

    @JvmStatic
    fun forName(index: Int, key: Char, length: Int): Any = resolve(index, key, length)
}
