/*
 * Callback that refreshes map content, posted with a delay after removeFromMap takes a track off
 * the map.
 */
package o

internal object TrackManagerRefreshAction : Function0<Unit> {
    override fun invoke() {
        AppContext.mapContent().refresh()
    }
}
