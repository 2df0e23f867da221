package o

internal class LocationFlowCollector(
    private val mapContent: MapContent
) : bvl<Location2?> {

    override suspend fun RemoteActionCompatParcelizer(value: Location2?) {
        // Null emissions are dropped; only non-null locations reach the map content.
        if (value != null) {
            MapContent.handleLocation(mapContent, value)
        }
    }
}
