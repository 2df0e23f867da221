/*
 * Exposes one shared default timeout value of 5000 through a JVM static getter.
 */
package o

object TimeoutDefaults {
    @JvmStatic
    val defaultTimeout: Int = 5000
}
