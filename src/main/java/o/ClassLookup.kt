package o

/**
 * The lookup of a class that the shrinker hid behind numbers (see [HiddenClasses]), under the name
 * and in the forms these callers use; it fails, so the callers take their failure path.
 */
object ClassLookup {

    @JvmStatic
    fun find(index: Int, key: Char, length: Int): Any = HiddenClasses.load(index, key, length)

    @JvmStatic
    fun findClass(index: Int, key: Char, length: Int): Any = find(index, key, length)

    @JvmStatic
    fun load(index: Int, key: Char, length: Int): Any = find(index, key, length)

    @JvmStatic
    fun loadClass(index: Int, key: Char, length: Int): Any = find(index, key, length)

    @JvmStatic
    fun get(index: Int, key: Char, length: Int): Any = find(index, key, length)

    @JvmStatic
    fun resolve(index: Int, key: Char, length: Int): Any = find(index, key, length)

    /** The same lookup with its key first (InitializeDialog). */
    fun findClass(key: Char, index: Int, length: Int): Any = find(index, key, length)

    /** The same lookup with its key first (LocalMapDetailsDialog). */
    fun loadClass(key: Char, index: Int, length: Int): Any = find(index, key, length)
}
