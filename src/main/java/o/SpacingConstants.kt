/*
 * Holds three fixed IBRouterService values of four fractions each, and every getter returns the
 * same instance.
 */
package o

object SpacingConstants {

    private val insetsSmall = IBRouterService(0.08f, 0.12f, 0.04f, 0.1f)
    private val insetsMedium = IBRouterService(0.08f, 0.12f, 0.04f, 0.12f)
    /**
     * Each value is exactly twice the matching one in insetsMedium.
     */
    private val insetsLarge = IBRouterService(0.16f, 0.24f, 0.08f, 0.24f)

    val small: IBRouterService
        get() = insetsSmall
    val medium: IBRouterService
        get() = insetsMedium
    val large: IBRouterService
        get() = insetsLarge

    val tag = getIdToken.RemoteActionCompatParcelizer { DiagnosticsWorker.read as writeTypedObject }
}
