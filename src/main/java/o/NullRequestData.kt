/*
 * Singleton whose only behavior is a fixed string from toString.
 */
package o

object NullRequestData {
    override fun toString() = "coil.request.NullRequestData"
}
