package o

/**
 * All online maps the app knows: each map id belongs to the definition that builds it. Maps are
 * built when first asked for and kept.
 */
object MapProviderRegistry {

    private class Definition(val ids: IntArray, val create: (Int) -> OnlineMapProvider)

    private val definitions = listOf(
        Definition(intArrayOf(0, 1, 2, 3, 4, 5, 6)) { BlankMapProvider(it) },
        Definition(intArrayOf(10, 67)) { OsmStyleMap(it) },
        Definition(intArrayOf(11, 12, 18)) { ThunderforestProvider(it) },
        Definition(intArrayOf(13)) { OsmarenderLayer(it) },
        Definition(intArrayOf(14, 15)) { OpenPisteMap(it) },
        Definition(intArrayOf(16)) { OpenSeaMap(it) },
        Definition(intArrayOf(17)) { OsmMap(it) },
        Definition(intArrayOf(30, 31, 32)) { OviNokiaMapProvider(it) },
        Definition(intArrayOf(40, 41)) { YahooMapProvider(it) },
        Definition(intArrayOf(50, 51, 52, 53)) { BingMapProvider(it) },
        Definition(intArrayOf(60, 676)) { UmpPcplProvider(it) },
        Definition(intArrayOf(65)) { OpenTrackMapLayer(it) },
        Definition(intArrayOf(66)) { MtbEuropeLayer(it) },
        Definition(intArrayOf(69)) { OpenPtMap(it) },
        Definition(intArrayOf(70)) { OpenStreetMapGermanProvider(it) },
        Definition(intArrayOf(71)) { OpenHikingMapProvider(it) },
        Definition(intArrayOf(73)) { OpenTopoMapProvider(it) },
        Definition(intArrayOf(74, 75, 76)) { StamenMap(it) },
        Definition(intArrayOf(80, 81)) { YandexProvider(it) },
        Definition(intArrayOf(90, 91, 92, 93)) { EniroMapProvider(it) },
        Definition(intArrayOf(151, 152, 153, 154, 155)) { NearMap(it) },
        Definition(intArrayOf(160, 161, 162)) { AeroChartMap(it) },
        Definition(intArrayOf(190, 191, 192)) { AmudananMapProvider(it) },
        Definition(intArrayOf(450, 451, 452, 453)) { MapQuestMap(it) },
        Definition(intArrayOf(475, 476)) { NavigasiMap(it) },
        Definition(intArrayOf(525, 526)) { TuristautakProvider(it) },
        Definition(intArrayOf(250, 251)) { BasemapAtProvider(it) },
        Definition(intArrayOf(575, 576)) { OsmapaPlProvider(it) },
        Definition(intArrayOf(625, 626, 627, 628, 629, 630, 631, 632, 633)) { ChartBundleMapProvider(it) },
        Definition(intArrayOf(661, 662, 663, 664, 665)) { OpenSeaMapProvider(it) },
        Definition(intArrayOf(725, 726)) { SkoterlederMap(it) },
        Definition(intArrayOf(800, 801)) { WikimapiaProvider(it) },
        Definition(intArrayOf(825)) { VisicomProvider(it) },
        Definition(intArrayOf(850, 851, 852)) { UsgsMapProvider.create(it) },
        Definition(intArrayOf(875, 882, 884, 886, 887, 888, 889, 890, 891, 892, 893, 894, 895)) { GsiMapProvider(it) },
        Definition(intArrayOf(901)) { OpenSledMapProvider(it) },
        Definition(intArrayOf(926)) { CentralEuropeOpenMap(it) },
        Definition(intArrayOf(941, 942, 943)) { StamenMap(it) },
    )

    private val providers = LinkedHashMap<Int, OnlineMapProvider>()

    private var loaded = false

    @JvmStatic
    val instance: MapProviderRegistry
        get() = this

    /**
     * @return the map of the id, `null` if no map has it
     */
    @JvmStatic
    fun getProvider(id: Int): OnlineMapProvider? {
        synchronized(providers) {
            providers[id]?.let { return it }
            val definition = definitions.firstOrNull { it.ids.contains(id) } ?: return null
            val provider = definition.create(id)
            providers[id] = provider
            return provider
        }
    }

    @JvmStatic
    fun get(id: Int): OnlineMapProvider? = getProvider(id)

    @JvmStatic
    fun find(id: Int): OnlineMapProvider? = getProvider(id)

    /** Same as [getProvider]. */
    fun create(id: Int): OnlineMapProvider? = getProvider(id)

    /**
     * All maps, ordered by their sort order (then by id).
     */
    @JvmStatic
    fun getAll(): List<OnlineMapProvider> {
        synchronized(providers) {
            if (!loaded) {
                for (definition in definitions) {
                    for (id in definition.ids) {
                        getProvider(id)
                    }
                }
                loaded = true
            }
            return providers.values.sortedWith(compareBy({ it.sortOrder() }, { it.id() }))
        }
    }

    /**
     * @param visibleOnly only maps offered to the user
     */
    @JvmStatic
    fun getItems(visibleOnly: Boolean): List<OnlineMapProvider> {
        val result = ArrayList<OnlineMapProvider>()
        forEach(visibleOnly) { result.add(it) }
        return result
    }

    /**
     * Maps as rows of a list: title is the map's full name, the row's data the map itself.
     *
     * @param visibleOnly only maps offered to the user
     */
    @JvmStatic
    fun getListItems(visibleOnly: Boolean): List<ListItem> {
        return getItems(visibleOnly).map { provider ->
            ListItem(provider.getId()).apply {
                setTitle(provider.getFullName())
                setData(provider)
            }
        }
    }

    /**
     * Calls the action for each map (only for the maps offered to the user, if so asked).
     */
    @JvmStatic
    fun forEach(visibleOnly: Boolean, action: (OnlineMapProvider) -> Unit) {
        for (provider in getAll()) {
            if (!visibleOnly || provider.visibility() == OnlineMapProvider.Visibility.VISIBLE) {
                action(provider)
            }
        }
    }

    @JvmStatic
    fun forEach(action: (OnlineMapProvider) -> Unit) {
        forEach(false, action)
    }

    /**
     * @return id of the map used when none is chosen: the first map offered to the user
     */
    @JvmStatic
    fun defaultId(): Int {
        return getItems(true).firstOrNull()?.id() ?: 0
    }

    /**
     * Drops the built maps, so they are built again on the next use.
     */
    @JvmStatic
    fun reset() {
        synchronized(providers) {
            providers.clear()
            loaded = false
        }
    }

    /** The registry, for Java callers (same as [instance]). */
    @JvmField
    val registry: MapProviderRegistry = this

    /**
     * Clears the image of [view] and shows there the icon of [map], if a map is given.
     */
    fun clearIcon(view: android.widget.ImageView, map: OnlineMapProvider?) {
        view.setImageDrawable(null)
        if (map != null) {
            view.setImageResource(map.iconRes())
        }
    }
}
