package o

import com.dradenia.locus.core.R

/**
 * Online map as a map source: what describes a shown online map (see [MapContent.mapSource]).
 * Online maps are drawn by their [OnlineMapLayer], which loads the tiles from the [provider].
 */
class OnlineMap(private val provider: OnlineMapProvider?) :
    MapSource(provider?.id()?.toString() ?: "", LoadingMode.ALWAYS_DIRECT) {

    init {
        provider?.name?.let { title = it }
    }

    /** Map the tiles come from, `null` when unknown. */
    fun provider(): OnlineMapProvider? = provider

    override fun iconResId(): Int = provider?.iconRes() ?: R.drawable.ic_map

    /** Tiles come through the map's layer, not through this source: an empty tile. */
    override fun loadTile(request: TileImageRequest): TileContent = TileContent.createEmpty(request.tileId)
}
