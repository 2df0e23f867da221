/*
 * Keeps a fixed table that ties map provider ids to store-item access keys, each tagged with a
 * data scope, and answers lookups against it in both directions. A key can be resolved back to its
 * provider id, and from there to a provider object through MapProviderRegistry. In the other
 * direction, a provider's entry is written into its store id, its online and offline subscription
 * params and its offline access status. Whether the primary or alternate key of each access is
 * used defaults to AccessKeyConfig, read anew on each call.
 */
package o

object SubtitleRules {
    const val VERSION: Int = 8
    /**
     * Entries are not sorted by id, and some keys appear under several ids. Array order therefore
     * decides which id a reverse lookup returns.
     */
    private val rules: Array<MapAccessSet> = arrayOf(
        MapAccessSet(10, 6217501885071360L),
        MapAccessSet(11, MapAccess(5717914657226752L, MapDataScope.TILES)),
        MapAccessSet(12, 6551011980214272L),
        MapAccessSet(16, 4812542249533440L),
        MapAccessSet(17, 5950322417598464L),
        MapAccessSet(18, 6247760198107136L),
        MapAccessSet(19, MapAccess(5305680779018240L, MapDataScope.SUBS_BOTH)),
        MapAccessSet(20, MapAccess(5305680779018240L, MapDataScope.SUBS_BOTH)),
        MapAccessSet(21, MapAccess(5305680779018240L, MapDataScope.SUBS_BOTH)),
        MapAccessSet(22, MapAccess(5305680779018240L, MapDataScope.SUBS_BOTH)),
        MapAccessSet(60, 4961552012673024L),
        MapAccessSet(64, 5757837305184256L),
        MapAccessSet(66, 6299587300032512L),
        MapAccessSet(67, 6041821058695168L),
        MapAccessSet(69, 5973720862556160L),
        MapAccessSet(70, 5976908332269568L),
        MapAccessSet(71, 5936026908360704L),
        MapAccessSet(72, 5582199952769024L),
        MapAccessSet(73, 6708099859611648L),
        MapAccessSet(76, 5923760997662720L),
        MapAccessSet(77, 5790775073832960L),
        MapAccessSet(144, MapAccess(5389865894019072L, MapDataScope.TILES), MapAccess(5992201905504256L, MapDataScope.SUBS_ONLINE)),
        MapAccessSet(145, MapAccess(5476591618490368L, MapDataScope.TILES), MapAccess(5992201905504256L, MapDataScope.SUBS_ONLINE)),
        MapAccessSet(170, 6015089048027136L),
        MapAccessSet(180, 6001316564303872L),
        MapAccessSet(210, MapAccess(5914964619427840L, MapDataScope.SUBS_BOTH), MapAccess(6008897416462336L, MapDataScope.SUBS_ONLINE)),
        MapAccessSet(211, MapAccess(5914964619427840L, MapDataScope.SUBS_BOTH), MapAccess(6008897416462336L, MapDataScope.SUBS_ONLINE)),
        MapAccessSet(223, 4816570056441856L),
        MapAccessSet(230, MapAccess(5365966011629568L, MapDataScope.SUBS_ONLINE)),
        MapAccessSet(231, MapAccess(5365966011629568L, MapDataScope.SUBS_ONLINE)),
        MapAccessSet(240, 6032017846173696L),
        MapAccessSet(250, 6024582603472896L),
        MapAccessSet(251, 6006510991704064L),
        MapAccessSet(261, 5923918569275392L),
        MapAccessSet(263, 6049911770447872L),
        MapAccessSet(504, 5197336151064576L),
        MapAccessSet(270, MapAccess(5967526848626688L, 5670666258874368L, MapDataScope.TILES)),
        MapAccessSet(271, MapAccess(5964500507295744L, 5404468380172288L, MapDataScope.TILES)),
        MapAccessSet(280, MapAccess(6030755209674752L, MapDataScope.TILES)),
        MapAccessSet(290, 5977949928947712L),
        MapAccessSet(291, 5915916642549760L),
        MapAccessSet(292, 5977167489925120L),
        MapAccessSet(300, MapAccess(5962832499703808L, MapDataScope.SUBS_BOTH)),
        MapAccessSet(305, 5991275786403840L),
        MapAccessSet(310, 6134124490260480L),
        MapAccessSet(311, 5643811023749120L),
        MapAccessSet(312, 6581062276743168L),
        MapAccessSet(320, MapAccess(6019185725407232L, MapDataScope.SUBS_BOTH)),
        MapAccessSet(340, 5914556563980288L),
        MapAccessSet(341, 5977110514499584L),
        MapAccessSet(505, 5525169059659776L),
        MapAccessSet(525, 5405559524163584L),
        MapAccessSet(526, 5819562360569856L),
        MapAccessSet(550, 6278814623596544L),
        MapAccessSet(575, 5226931834322944L),
        MapAccessSet(625, 5945380487299072L),
        MapAccessSet(626, 5874754649063424L),
        MapAccessSet(627, 5988926422515712L),
        MapAccessSet(628, 5933831924219904L),
        MapAccessSet(629, 4695114433691648L),
        MapAccessSet(630, 5001215209373696L),
        MapAccessSet(631, 6579217600872448L),
        MapAccessSet(632, 4712026739834880L),
        MapAccessSet(633, 6437069953957888L),
        MapAccessSet(676, 4598939433041920L),
        MapAccessSet(725, 6489679062892544L),
        MapAccessSet(726, 6111868573712384L),
        MapAccessSet(750, 5134112289456128L),
        MapAccessSet(775, 6447546708787200L),
        MapAccessSet(776, 5040171825233920L),
        MapAccessSet(777, 6246568982216704L),
        MapAccessSet(800, 5942304216973312L),
        MapAccessSet(801, 5385638136250368L),
        MapAccessSet(825, 5912372925431808L),
        MapAccessSet(850, 4769286962806784L),
        MapAccessSet(851, 5856602158530560L),
        MapAccessSet(852, 6156595960479744L),
        MapAccessSet(875, 6595652628774912L),
        MapAccessSet(882, 6542847750701056L),
        MapAccessSet(884, 5421041618780160L),
        MapAccessSet(886, 6431109881528320L),
        MapAccessSet(887, 5427502323335168L),
        MapAccessSet(888, 6481108266909696L),
        MapAccessSet(889, 5985882834206720L),
        MapAccessSet(890, 5381794073411584L),
        MapAccessSet(891, 5374259593478144L),
        MapAccessSet(892, 5995745287077888L),
        MapAccessSet(893, 5968550728564736L),
        MapAccessSet(894, 6002243941695488L),
        MapAccessSet(895, 5454592661782528L),
        MapAccessSet(926, 5603121778655232L),
        MapAccessSet(931, 5429537735180288L),
        MapAccessSet(932, 5007135217811456L),
        MapAccessSet(941, 6598567703609344L),
        MapAccessSet(942, 5485092935827456L),
        MapAccessSet(943, 6408590092926976L)
    )

    /**
     * Returns null when the key matches no entry, without consulting MapProviderRegistry.
     * Otherwise the registry decides what the matched id yields.
     */
    fun providerFor(id: Long): OnlineMapProvider? {
        val providerId: Int = findId(id)
        return if (providerId >= 0) MapProviderRegistry.getProvider(providerId) else null
    }

    /**
     * Scans every access of every entry linearly, comparing the key that idFor(alternate) selects.
     * The first hit in array order wins, so 5305680779018240 resolves to 19 rather than 20 to 22,
     * and 5992201905504256 resolves to 144. Returns -1 when nothing matches.
     */
    fun findId(key: Long, alternate: Boolean = !AccessKeyConfig.usesPrimaryKeys()): Int {
        for (entry: MapAccessSet in rules) {
            for (access: MapAccess in entry.accesses) {
                if (access.idFor(alternate) == key) {
                    return entry.id
                }
            }
        }
        return -1
    }

    /**
     * Returns silently when the provider's id has no entry or the entry has no accesses. Accesses
     * are applied in array order. For provider 144, the store id comes from its TILES key and its
     * SUBS_ONLINE key is added to the online params.
     */
    fun applyAccesses(provider: OnlineMapProvider, alternate: Boolean = !AccessKeyConfig.usesPrimaryKeys()) {
        val entry: MapAccessSet = rules.firstOrNull { it.id == provider.id } ?: return
        val accesses: Array<out MapAccess> = entry.accesses
        if (accesses.isEmpty()) return
        for (access: MapAccess in accesses) {
            when (access.mode) {
                // TILES replaces the store id rather than adding to it, so a second TILES access
                // in one entry would overwrite the first.
                MapDataScope.TILES -> {
                    provider.setStoreId(StoreItemId.of(access.idFor(alternate)))
                    provider.offlineAccess().setStatus(0)
                }
                // SUBS_ONLINE is the only handled scope that leaves the offline access status
                // unchanged. The other three scopes set it to 0.
                MapDataScope.SUBS_ONLINE -> provider.getOnlineParams().addSubsStoreItemId(access.idFor(alternate))
                MapDataScope.SUBS_OFFLINE -> {
                    provider.getOfflineParams().addSubsStoreItemId(access.idFor(alternate))
                    provider.offlineAccess().setStatus(0)
                }
                MapDataScope.SUBS_BOTH -> {
                    provider.getOnlineParams().addSubsStoreItemId(access.idFor(alternate))
                    provider.getOfflineParams().addSubsStoreItemId(access.idFor(alternate))
                    provider.offlineAccess().setStatus(0)
                }
                else -> {}
            }
        }
    }

    /**
     * Only the first access's scope is checked. Entry 210 starts with SUBS_BOTH and gives true,
     * and 230 starts with SUBS_ONLINE and gives false. Entry 144 gives true from its leading TILES
     * access, even though its second access is online-only. Unknown ids and empty entries give
     * false.
     */
    fun supportsTilesOrSubs(providerId: Int): Boolean {
        val entry: MapAccessSet = rules.firstOrNull { it.id == providerId } ?: return false
        val accesses: Array<out MapAccess> = entry.accesses
        if (accesses.isEmpty()) return false
        val scope: MapDataScope = accesses[0].mode
        return scope == MapDataScope.TILES || scope == MapDataScope.SUBS_OFFLINE || scope == MapDataScope.SUBS_BOTH
    }
}
