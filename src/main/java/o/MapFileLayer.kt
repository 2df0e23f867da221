package o

import com.dradenia.locus.core.R

/**
 * The map source of a WMS map ([WmsProvider.createLayerInternal]): the levels are those its
 * [generator] makes of the service's bounding box in the chosen CRS, and each tile is asked from
 * the service as a GetMap image ([LayerGenerator.createMapSource]).
 */
class MapFileLayer(val generator: LayerGenerator) : TypedMapSource<WmsService>(generator.document) {

    private val levels: List<Calibration> by lazy { generator.generateLayers() }

    override fun calibrations(): List<Calibration> = levels

    override fun iconResId(): Int = R.drawable.ic_custom_map_img

    override fun loadTile(request: TileImageRequest): TileContent {
        if (!generator.hasLayers()) return TileContent.create(request.tileId)
        val image = generator.createMapSource(request)
        try {
            HttpClientProvider.client.newCall(image.inputStream).execute().use { response ->
                val data = response.body?.bytes()
                if (response.isSuccessful && data != null && data.isNotEmpty()) {
                    return TileContent.create(request.tileId, data)
                }
            }
        } catch (e: java.io.IOException) {
            app.Logger4.w(e, "loadTile($request)")
        }
        return TileContent.create(request.tileId)
    }
}
