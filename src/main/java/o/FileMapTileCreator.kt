package o

import java.io.IOException
import java.util.concurrent.ExecutionException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException
import app.Logger4

/**
 * This [TileCreator] extension is customized for this source.
 */
class FileMapTileCreator constructor(request: TileRequest) : TileCreator(request) {

    @Throws(IOException::class, InterruptedException::class, ExecutionException::class, ParserConfigurationException::class, SAXException::class)
    override fun createImage(request: TileRequest): TileCreatorResult {
        // obtain source
        var tileContent = (request.source as? MapFileBase)?.createTile(request)

        // if no tileContent is provided for whatever reason, we force empty tile content
        if (tileContent == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "createImage(), invalid request, FileMapTypeAbstract does not exists")
            }
            // Used when there is no map source or it returns no tile. The result then always holds
            // content, keyed by the request ID.
            tileContent = TileContent.createEmpty(request.tileId)
        }

        // This source never supplies raw bytes, so hasRawData() is always false for it.
        return TileCreatorResult(tileContent, null)
    }
}
