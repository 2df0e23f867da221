/*
 * Returns the zoom stored in the map settings of the app's preferences, which may be null.
 */
package o

internal object ZoomLevelSupplier : Function0<Int?> {
    override fun invoke(): Int? {
        return AppContext.preferences().mapSettings().zoom()
    }
}
