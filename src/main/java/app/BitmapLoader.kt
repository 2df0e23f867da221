package app

import android.graphics.Bitmap
import java.io.ByteArrayInputStream
import java.io.File
import okhttp3.Response
import o.AppCore
import o.BitmapDecoder
import o.BitmapUtils as BitmapScaler
import o.CacheFiles
import o.FileUtils2 as FileStore
import o.HttpUtils
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ResourceUtils
import o.SourceUtils
import o.SvgImage
import o.SvgRenderer

object BitmapLoader {

    /**
     * @param source  unique identifier
     * @param dstSize desired output bitmap size
     * @return bitmap or null
     */
    fun getBitmap(source: String, dstSize: Int): Bitmap? {
        return decode(source, dstSize)
    }

    /**
     * @param source  unique identifier
     * @return bitmap or null
     */
    @JvmStatic
    fun load(source: String): Bitmap? {
        return decode(source)
    }

    /**
     * Load image from memory, file, resources or network.
     *
     * @param source  unique identifier
     * @param dstSize desired output bitmap size
     * @param cacheFile file used to cache the loaded image
     * @return Bitmap or null
     */
    fun decode(source: String, dstSize: Int = -1, cacheFile: File? = null):
            Bitmap? {
        // check if loading is possible
        if (!AppCore.mediaEnabled()
            || !SourceUtils.isValid(source)
        ) {
            // Checked before any cache, so nothing loads while media is disabled, not even bitmaps
            // already in memory.
            return null
        }

        // try to load from memory
        BitmapCache.get(source)?.let { bitmap ->
            return bitmap
        }

        // try to load from file directly
        if (File(source).exists()) {
            // no cache file, try to decode given file
            return decodeFile(File(source), dstSize)
        }

        // try to load from file without file prefix
        if (source.startsWith("file://")) {
            // strip the prefix
            return decodeFile(File(source.substring(7)), dstSize)
        }

        // try to get resource ID
        source.toIntOrNull()?.let { resId ->
            return o.BitmapLoader.load(resId)
        }
        val resId = ResourceUtils.resourceId(source)
        // A named resource counts only for ids above zero.
        if (resId > 0) {
            return o.BitmapLoader.load(resId)
        }

        // variable for caching file
        val destFile = cacheFile ?: CacheFiles.forSource(source) ?: return null

        // load drawable  already in cache
        decodeFile(destFile, dstSize)?.let { bitmap ->
            return bitmap
        }

        // prepare request if there is no file
        var response: Response? = null
        // The finally block closes the response on every exit, including the early returns inside.
        try {
            // load bitmap from internet
            response = if (SourceUtils.isUrl(source)) {
                // create request for the source and load response
                val request = HttpUtils.Requests.request(source)
                HttpUtils.Requests.fetch(request)
            } else {
                // try to decode bitmap directly from source
                val resId = ResourceUtils.resourceId(source)
                // Non-URL sources end here and never touch the cache file.
                if (resId != 0) {
                    return o.BitmapLoader.load(resId)
                }
                // drawable is not found
                return null
            }
            // A failed response returns null with nothing written. A success is read into memory
            // only for a length in 1..1073741823 (2^30 - 1). An unknown, zero or larger length is
            // streamed to the cache file first.
            if (!response.isSuccessful) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "getBitmap($source, $dstSize), unable to load image")
                }
                return null
            }

            // read and decode data from response
            return when (HttpUtils.length(response)) {
                // check suspicious response length
                !in 1L..1073741823L -> decodeStream(response, destFile, dstSize)
                else -> decodeBytesFromResponse(response, destFile, dstSize)
            }
        } catch (e: Exception) {
            // Any failure while fetching or decoding gives null, logged at WARN.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logger, null), "getBitmap($source, $dstSize)")
            }
            return null
        } finally {
            response?.let { closeQuietly(it) }
        }
    }

    /**
     * Decode bitmap and store the bytes in the destination file.
     *
     * @param response The response to get bytes from.
     * @param cacheFile  The destination file to store the bytes.
     * @param dstSize  The desired bitmap size.
     * @return A decoded bitmap or null.
     */
    private fun decodeBytesFromResponse(response: Response, cacheFile: File, dstSize: Int): Bitmap? {
        // write bytes into file if we have them
        HttpUtils.bytes(response)?.let { data ->
            decodeData(data, dstSize, response.header(
                "Content-Type") == "image/svg+xml")?.let { bitmap ->
                FileStore.saveBytes(data, cacheFile)
                // Bytes reach the cache file only after a successful decode, so this path never
                // caches undecodable data.
                return bitmap
            }
        }
        // there was no bitmap loaded
        return null
    }

    /**
     * Use stream from the response to decode image.
     *
     * @param response The response to get stream from.
     * @param cacheFile  The destination file to store the stream.
     * @param dstSize  The desired bitmap size.
     * @return A decoded bitmap or null.
     */
    private fun decodeStream(response: Response, cacheFile: File, dstSize: Int): Bitmap? {
        // try to load input steam
        val inStream = HttpUtils.stream(response)
        if (inStream != null) {
            // The stream is written to the file whether or not it decodes; decodeFile then reads
            // it back.
            FileStore.writeStream(inStream, cacheFile)

            // close input stream safely
            closeQuietly(inStream)
        }

        // decode desired file
        return decodeFile(cacheFile, dstSize)
    }

    /**
     * Decode bitmap from given byte array.
     *
     * @param data     The data to decode the bitmap from.
     * @param dstSize  Desired destination bitmap size.
     * @param isSvg    Whether target bitmap is actually SVG.
     * @return The decoded bitmap or null.
     */
    private fun decodeData(data: ByteArray?, dstSize: Int, isSvg: Boolean): Bitmap? {
        // check if bitmap has some data
        try {
            // Null or empty data skips decoding and falls through to the warning.
            data?.takeIf { it.isNotEmpty() }?.let { dat ->
                return if (isSvg) {
                    // Without a requested size (dstSize <= 0, as with the default -1), SVGs are
                    // rendered at 96.
                    val svgFile = SvgImage.decode(
                        ByteArrayInputStream(dat)) { svg ->
                        svg.setSize(if (dstSize > 0) dstSize.toFloat() else 96f)
                    }
                    SvgRenderer.render(svgFile)
                } else {
                    o.BitmapTools.fromBytes(dat)?.let { originalBitmap ->
                        BitmapScaler.scale(originalBitmap, dstSize)
                    }
                }
            }

            // Reached only for null or empty data; a failed decode of real data returns null above
            // without this log.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "decodeFile(${data?.size ?: "null"}, $dstSize), invalid source data")
            }

            return null
        } catch (e: Exception) {
            // Exceptions are logged at ERROR, not WARN.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "decodeData($data, $dstSize, $isSvg)")
            }
            return null
        }
    }

    /**
     * Tries to decode the file to get the bitmap.
     * @param file The file to decode.
     * @param dstSize The desired bitmap size.
     * @return The decoded bitmap or null in case of any error.
     */
    private fun decodeFile(file :File?, dstSize: Int): Bitmap? {
        // check if file exists
        try {
            // A null or missing file yields null without a log.
            file?.takeIf { it.exists() }?.let { destFile ->
                // check if image is too big for loading in RAW format
                return if (destFile.length() < 1073741824L) {
                    // Files under 1073741824 bytes (2^30) are read whole. SVG is detected by a
                    // case-insensitive search for "<svg version=" in the bytes decoded with the
                    // default charset.
                    val data = destFile.readBytes()
                    decodeData(data, dstSize, String(data).contains("<svg version=", true))
                } else {
                    // modify bitmap size if needed
                    val modifiedBitmap = if (dstSize > 0) {
                        // Larger files are decoded from disk by BitmapDecoder instead of loading
                        // all bytes into memory.
                        BitmapDecoder.decodeFile(destFile, true, 0, dstSize)
                    } else {
                        BitmapDecoder.decodeFile(destFile, true, 2048, -1)
                    }

                    // A null result is logged only on this large-file path.
                    if (modifiedBitmap == null) {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(logger, null),
                                "decodeFile($destFile, $dstSize), unable to load image")
                        }
                    }
                    modifiedBitmap
                }
            }
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "decodeFile($file, $dstSize)")
            }
        }
        // Reached when the file is absent or decoding threw.
        return null
    }
}
