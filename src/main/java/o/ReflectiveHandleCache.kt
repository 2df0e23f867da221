package o

/**
 * The object on which the hidden (shrinker-renamed) class's methods are called. That class is not
 * available ([ClassResolver] can't load it), so no handle exists.
 */
object ReflectiveHandleCache {

    fun getHandle(): Any? = null
}
