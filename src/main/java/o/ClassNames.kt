package o

/** Names of classes for the log. */
object ClassNames {

    /** Simple class name of [obj], "null" for none. */
    fun of(obj: Any?): String = obj?.javaClass?.simpleName ?: "null"
}
