package o

import com.dradenia.locus.core.R

/**
 * The map source of a WMTS map ([WmtsMapSource.buildLayer]): the levels are the tile matrices of
 * the provider's active tile matrix set, and each tile is asked from the service at the address
 * the provider builds for it ([WmtsProvider.createTileRequest]).
 */
class VectorMapLayer(provider: WmtsProvider) : TypedMapSource<WmtsProvider>(provider) {

    override fun calibrations(): List<Calibration> =
        document.tileMatrixSet?.matrices?.mapNotNull { it.mapDescriptor } ?: emptyList()

    override fun iconResId(): Int = R.drawable.ic_custom_map_img

    override fun loadTile(request: TileImageRequest): TileContent {
        val image = document.createTileRequest(request) ?: return TileContent.create(request.tileId)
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
