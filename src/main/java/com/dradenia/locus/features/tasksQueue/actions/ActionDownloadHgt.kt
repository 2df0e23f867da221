package com.dradenia.locus.features.tasksQueue.actions

import com.dradenia.locus.core.R
import o.AnalyticsTracker
import o.BaseProgressElement as BaseAction
import o.ByteReader
import o.ByteWriter
import o.ErrorResult
import o.ExecuteResult
import o.FileUtils2
import o.HgtDownloader
import o.HgtFileArea
import o.ResourceUtils as ResourceProvider
import o.TileCacheManager

/**
 * This action is responsible for downloading HGT files. It accepts array or list
 * of all HGT files that should be downloaded.
 * @property hgtFiles list of all files that should be downloaded
 * @property downloadResult result of current download
 * @constructor create empty Action download hgt
 */
class ActionDownloadHgt : BaseAction {

    /**
     * The list order is both the download order and the order in which the areas are serialized.
     */
    private val hgtFiles = ArrayList<HgtFileArea>()
    /**
     * Set by the listener through onResult; any value stored here stops the loop and becomes the
     * action result.
     */
    private var downloadResult: ErrorResult?= null

    /**
     * Constructor that is used internaly.
     */
    constructor() {}

    /**
     * Constructor that should be used by user.
     * @param areaToDownload wanted areas to download
     */
    constructor(areaToDownload: List<HgtFileArea>) {
        hgtFiles.addAll(areaToDownload)
    }

    /**
     * Execute download
     * @return execute result
     */
    override fun execute(): ExecuteResult? {
        // main variables
        var i = 0
        val cnt = hgtFiles.size

        // null previous result
        downloadResult = null

        // run all uploads
        while (i < cnt) {
            // check if task was not stopped
            if (paused) {
                // Checked before each file, so a stop takes effect between downloads, not during
                // one.
                return ExecuteResult(ErrorResult.create(12540))
            }

            // notify activity about progress of downloads
            val text = ResourceProvider.formatString(R.string.X_items_remains,
                    (cnt - i).toString())
            // For example, with 4 files and i = 1, the text shows "3" remaining and progress is
            // 25; it stays below 100 inside the loop.
            onProgressChanged(text, (100.0 * i.toDouble() / cnt.toDouble()).toInt())

            // do the download
            val downloadedFile = hgtFiles[i]
            // Areas already on disk are skipped, so a restarted task does not fetch them again.
            if (!downloadedFile.isDownloaded()) {
                // The result check below reads downloadResult as soon as this call returns.
                doDownloadOfArea(downloadedFile)
            }

            // check results
            if (downloadResult != null) {
                return ExecuteResult(downloadResult!!)
            }

            i++
        }

        // clear cache
        TileCacheManager.clearCache()

        // build final result
        val finalMessage = ResourceProvider.getString(R.string.download_complete)
        // The tile cache is cleared only when every area finished without a stored result.
        val res = ErrorResult.success(message = finalMessage)

        // return result
        return ExecuteResult(res)
    }

    /**
     * This method downloads specified area
     * @param area specified area
     */
    private fun doDownloadOfArea(area: HgtFileArea) {
        // start download
        HgtDownloader.download(area, DownloadListener(area, this))
    }

    /**
     * Read stored list of files from the reader.
     * @param e version of stored data
     * @param r reader that is used
     */
    override fun readObject(e: Int, r: ByteReader) {
        // read number of files
        val cnt = r.readInt()
        // Reads x and y pairs in the order writeObject writes them. Items are appended, and the
        // version is not checked.
        for (i in 0 until cnt) {
            hgtFiles.add(HgtFileArea(r.readInt(), r.readInt()))
        }
    }

    /**
     * Store list of files into the writer.
     * @param w writer to use
     */
    override fun writeObject(w: ByteWriter) {
        // write number of files
        w.writeInt(hgtFiles.size)

        // write information about all files
        for (area in hgtFiles) {
            w.writeInt(area.x())
            w.writeInt(area.y())
        }
    }

    /**
     * @return version of class
     */
    override fun getVersion(): Int {
        return 0
    }

    /********************************
     * INTERNAL LISTENER
     ********************************/

    /**
     * Listener for download of a single HGT file.
     * @property hgtFile current downloaded hgt file
     * @constructor create a new Listener
     * @param owner action owning the listener
     */
    class DownloadListener(private val hgtFile: HgtFileArea,
                           private val owner: ActionDownloadHgt) : HgtDownloader.Listener {

        override fun onDownloaded() {
            // downloaded file statistic
            AnalyticsTracker.logDownload("hgt",
                    hgtFile.path(),
                    FileUtils2.getSize(hgtFile.fileName()))
        }

        /**
         * Each call overwrites the previous result, and the next check in execute stops the loop.
         */
        override fun onResult(result: ErrorResult) {
            // store results
            owner.downloadResult = result
        }

    }
}
