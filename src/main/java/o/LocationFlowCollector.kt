/*
 * Collects nullable locations from a flow and passes each non-null one to the map content's
 * handler.
 */
package o

internal class LocationFlowCollector(
    private val mapContent: MapContent
) : kotlinx.coroutines.flow.FlowCollector<Location2?> {

    override suspend fun emit(value: Location2?) {
        if (value != null) {
            MapContent.handleLocation(mapContent, value)
        }
    }
}
