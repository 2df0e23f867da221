package o

/**
 * The online map whose tile grid the app's maps use by default: id 6, as MapController's map grid
 * and [MapFileBase.mapProvider] start with.
 */
object MapProviderDefaults {
    val instance: MapProviderDefaults
        get() = this

    fun defaultProvider(): OnlineMapProvider = MapProviderRegistry.getProvider(6)!!
}
