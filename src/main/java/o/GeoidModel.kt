package o

import android.view.View
import com.dradenia.locus.core.R
import java.io.File
import o.AppContext as ActivityTracker
import o.IconFactory as IconBuilder

/**
 * Access to WW 15-min Global Geoid Model files.
 */
class GeoidModel(private val file: File = Companion.file) : HeightModel {

    companion object {
        /**
         * Size of RAF cache.
         */
        const val CACHE_SIZE = 8

        /**
         * Pointer to geoid file.
         */
        val file by lazy {
            // check for file and validity
            val file = File(AppDirectories.getDirectory(AppDirectories.PreloadData.VARIOUS), "WW15MGH.DAC")
            // The model is reinstalled from the bundled asset when a reinstall is flagged or the
            // MD5 check fails. This lazy block runs only once, on first access, and the result is
            // shared by all instances.
            val invalid = AssetState.isReinstallRequired() || !FileUtils.validateMD5(file)
            FileLogger.log("validating Geoid model, valid: ${!invalid}")

            // check if we should install model
            if (invalid) {
                // no file, or content is invalid, so we need to re-install
                AppProviderSDCard.installVarious(
                    assetPath = "various/WW15MGH.zip",
                    destDir = file.parentFile!!,
                    filename = file.name
                )
            }

            // return pointer
            file
        }
    }

    /**
     * Access to RAF.
     */
    private var raf: BufferedRandomAccessFile? = null

    /**
     * Indicate, if model is still loading.
     */
    private var isLoading = false

    /**
     * Provide file pointer to request content.
     */
    override fun getFile() = file

    /**
     * Human readable name.
     */
    override fun getName(): String = FileUtils.safeString(file.name)

    /**
     * What is source name of this model.
     */
    fun getSourceName(): String = "EGM96 world model"

    /**
     * Get RAF for loaded file.
     */
    private fun openRaf(): BufferedRandomAccessFile? {
        // check if we have cached file
        raf?.let {
            // Reuse the open reader, so repeated isReady() and getHeight() calls do not reopen the
            // file.
            return it
        }

        // tag that this file is loading
        isLoading = true

        // check if file is valid
        if (!FileUtils.isValid(file)) {
            // isLoading stays true here and when creating the reader fails, so the next
            // closeIfLoading() shows the download notice once.
            logWarning("input, $file is not valid")
            return null
        }

        var newRaf: BufferedRandomAccessFile? = null
        try {
            // The buffer is 8 * 720 = 5760 bytes, the size of two rows of 1440 two-byte values.
            newRaf = BufferedRandomAccessFile(file.absolutePath, "r", CACHE_SIZE * 720)
        } catch (e: Exception) {
            logException("input, create RAF for $file failed", e)
            ErrorReporter.get().report(e)
        }
        raf = newRaf

        // reset loading flag
        if (newRaf != null) {
            isLoading = false
        }

        // return result
        return newRaf
    }

    /**
     * If model is in error state, provided result.
     */
    override fun getResult(): ErrorResult = ErrorResult.create()

    /**
     * Check if geoid is ready.
     */
    override fun isReady(): Boolean = openRaf() != null && FileUtils.isValid(file)

    /**
     * Height of the geoid at the given coordinates (in degrees), as the altitude manager asks
     * for it: the same as [getHeight].
     */
    fun calculate(lon: Double, lat: Double): Double = getHeight(lon, lat)

    /**
     * Get height for given coordinates (in degrees).
     *
     * @param lon longitude coordinate
     * @param lat latitude coordinate
     * @return altitude correction or <code>Double.NaN</code> on error
     */
    override fun getHeight(lon: Double, lat: Double): Double {
        // The reader is shared and each seek is followed by a read, so concurrent calls must not
        // interleave.
        synchronized(this) {
            // basic checks
            if (!isReady()) {
                logWarning("getHeight($lon, $lat), input not ready")
                closeIfLoading()
                return Double.NaN
            }

            // recalculate coordinates
            val y = (90.0 - lat) * 4.0
            // Map longitude to 0..360 before scaling, e.g. -10 becomes 350 * 4 = 1400.
            val x = if (lon < 0.0) {
                (360.0 + lon) * 4.0
            } else {
                lon * 4.0
            }
            // Grid cell corners. Example: lat 50.1, lon 14.3 gives y = 159.6 and x = 57.2, so rows
            // 159/160 and columns 57/58.
            val yTop = y.toInt()
            val yBot = yTop + 1
            val xLeft = x.toInt()
            val xRight = xLeft + 1

            // top row for all X coordinates
            val dataColTop = (yTop * 1440 + xLeft shl 1).toLong()
            // Column 1440 wraps to 0 at the 360° meridian.
            val dataColTopNext = (yTop * 1440 + xRight % 1440 shl 1).toLong()

            // bottom row for all X coordinates, but avoid row 721 not present
            // in the source file
            val dataColBot = ((if (yBot == 721) 719 else yBot) * 1440 + xLeft shl 1).toLong()
            val dataColBotNext =
                    ((if (yBot == 721) 719 else yBot) * 1440 + xRight % 1440 shl 1).toLong()

            // try to read model data
            try {
                openRaf()!!.let { data ->
                    // fetch values from model
                    data.seek(dataColTop)
                    // Values are stored as signed 16-bit shorts in hundredths.
                    val valTopLeft = data.readShort() / 100.0
                    data.seek(dataColTopNext)
                    val valTopRight = data.readShort() / 100.0
                    data.seek(dataColBot)
                    val valBotLeft = data.readShort() / 100.0
                    data.seek(dataColBotNext)
                    val valBotRight = data.readShort() / 100.0

                    // recalculate
                    val valBot = valBotRight * (x - xLeft) + valBotLeft * (xRight - x)
                    val valTop = valTopRight * (x - xLeft) + valTopLeft * (xRight - x)
                    // y grows southward. At y = 159.6 the top row gets 0.4 and the bottom row 0.6.
                    return (yBot - y) * valTop + (y - yTop) * valBot
                }
            } catch (e: Exception) {
                logWarning("getHeight($x, $y), yTop: $yTop, " +
                        "yBot: $yBot, xLeft: $xLeft, xRight: $xRight", e)
            }

            // return failure
            closeIfLoading()
            // Drop the reader after a read failure, so the next call reopens the file.
            close()
            return Double.NaN
        }
    }

    /**
     * Close geoid model safely.
     */
    override fun close() {
        // close RAF
        raf?.let {
            CloseQuietly.close(it)
        }
        raf = null
    }

    /**
     * Notify about missing file, but only if model was loading.
     */
    private fun closeIfLoading() {
        // check loading flag
        if (!isLoading) {
            return
        }
        isLoading = false

        // prepare listener that starts download of the file
        val listener = View.OnClickListener {
            GeoidDownloader.start(ActivityTracker.getMainActivity()) {
                // check state of model
                val result = getResult()
                if (result.isOk()) {
                    Notifier.dismiss()
                } else {
                    Notifier.showResult(result)
                }
            }
        }

        // show info that we need to download some file
        Notifier.Message(Notifier.Type.WARNING, Notifier.Duration.LONG).apply {
            setText(ResourceUtils.getString(R.string.problem_missing_offset_automatic_file))
            setIcon(IconBuilder.create(R.drawable.ic_download)
                    .setColor(ThemeColors.getIconColor())
                    .build())
            // The listener ignores its view, so null is passed.
            setAction { listener.onClick(null) }

            // show message
            show()
        }
    }
}
