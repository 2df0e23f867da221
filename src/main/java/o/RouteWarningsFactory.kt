/*
 * Object that builds a new RouteWarningsPreference on each call.
 */
package o

internal object RouteWarningsFactory : () -> RouteWarningsPreference {

    override fun invoke() = create()

    fun create() = RouteWarningsPreference()
}
