/*
 * Describes one download job that can be read from and written back to a tagged node tree, checked
 * for required fields, and run synchronously. parse fills the fields from child tags and write
 * emits the same tags. isCorrect requires a source and a destination. executeSync first calls
 * resultFile, then download, then unpack when the "extract" tag is present, then the post actions
 * selected by the after-tags, and finally finish. The after-tag list is shared state: it steers
 * the branches in executeSync and is serialized as one '|'-joined string. Failures come back as
 * non-blank strings, several of them starting with "T:".
 */
package o

import com.dradenia.locus.core.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date
import java.util.concurrent.TimeUnit
import app.Logger4

/**
 * The no-argument constructor leaves every field at its default, so parse or the setters must
 * supply the source and destination before isCorrect passes.
 */
open class DownloadTask() : Task() {
    private var name: String = ""
    private var description: String = ""
    private var sourceUrl: String = ""
    private var destination: String = ""

    /**
     * Holds the after-tags in insertion order. addAfterTags checks containsAfter before adding, so
     * each tag appears at most once.
     */
    private val afterTags: MutableList<String> = java.util.ArrayList()
    /**
     * 0 means unknown. download compares it with the existing file's length, and write emits it
     * only when it is positive.
     */
    var sizeBytes: Long = 0L
    /**
     * Epoch milliseconds, with 0 meaning unknown. Like sizeBytes, it decides whether an existing
     * file is downloaded again.
     */
    var dateMillis: Long = 0L
    /**
     * -1 means no custom timeout. parse stores only positive values, and download applies it only
     * when it is positive.
     */
    private var timeoutSeconds: Long = -1L

    /**
     * Routes the URL through setSource, so a blank URL is logged and ignored rather than stored.
     */
    constructor(sourceUrl: String) : this() {
        setSource(sourceUrl)
    }

    fun setName(name: String) {
        this.name = name
    }

    /**
     * When the stored name fails StringValidator.isValid, this returns the value that
     * FileUtils2.instance.write derives from destination. write serializes this fallback too.
     */
    fun getName(): String = if (StringValidator.isValid(name)) {
        name
    } else {
        FileUtils2.instance.write(destination)
    }

    /**
     * A blank URL keeps the previous source and only logs a warning. Otherwise the URL is trimmed,
     * so "  a  " is stored as "a".
     */
    private fun setSource(url: String) {
        if (url.isBlank()) {
            LogCategory.default.run {
                if (minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(this, null),
                        "setSource($url), attempt to set invalid source")
                }
            }
        } else {
            this.sourceUrl = url.trim()
        }
    }

    /**
     * An invalid value is ignored and the old destination is kept. The exact value "maps" also
     * adds the "refreshMap" tag, which makes executeSync call MapController.refresh.
     */
    fun setDestination(dest: String) {
        if (!StringValidator.isValid(dest)) {
            return
        }

        this.destination = dest

        if (StringUtils.equals(dest, "maps")) {
            addAfterTags("refreshMap")
        }
    }

    /**
     * Splits the input with ElementReader.read on the "|" separator that write uses when joining.
     * Pieces already in the list are skipped, so adding the same string twice changes nothing.
     */
    fun addAfterTags(tags: String) {
        if (!StringValidator.isValid(tags)) {
            return
        }

        val tagsArray = ElementReader.read(tags, "|")
        for (s in tagsArray) {
            if (!containsAfter(s)) {
                afterTags.add(s)
            }
        }
    }

    fun containsAfter(tag: String): Boolean {
        return afterTags.contains(tag)
    }

    /**
     * The filter returns false only for the element whose name equals typeName() ignoring case.
     * handle dispatches each child tag by exact name, and unknown tags are accepted without
     * changes. "dest" and "after" text is trimmed here, and "source" text is trimmed by setSource.
     */
    open fun parse(parser: Node) {
        val t = this
        parser.read(object : Node.Handler {
            override fun filter(parser: Node, tag: String): Boolean {
                return !tag.equals(typeName(), true)
            }

            override fun handle(parser: Node, tag: String): Boolean {
                if (StringUtils.equals(tag, "after")) {
                    t.addAfterTags(parser.text().trim())
                } else if (StringUtils.equals(tag, "desc")) {
                    t.description = parser.text()
                } else if (StringUtils.equals(tag, "dest")) {
                    t.setDestination(parser.text().trim())
                } else if (StringUtils.equals(tag, "name")) {
                    t.setName(parser.text())
                } else if (StringUtils.equals(tag, "source")) {
                    // Size, date and timeout are attributes of the source element. The URL itself
                    // is the element's text, set last through setSource.
                    t.sizeBytes = NumberParser.parseLong(parser.write("size"))

                    val dateStr = parser.write("date")
                    if (dateStr != null) {
                        val dateParsed = StringUtils2.dateFormat.parse(dateStr)
                        // If the date does not parse to a value, the previous dateMillis is kept.
                        t.dateMillis = dateParsed?.time ?: t.dateMillis
                    }

                    val timeout = NumberParser.parseLong(parser.write("timeout"))
                    // Zero or a negative timeout leaves timeoutSeconds at -1, so no custom timeout
                    // is applied.
                    if (timeout > 0) {
                        t.timeoutSeconds = timeout
                    }

                    t.setSource(parser.text())
                }
                return true
            }

            override fun end(valid: Boolean) {
            }
        })
    }

    /**
     * The source is checked first, so when both fields are empty only the source problem is logged
     * and shown. The source uses StringValidator.isValid, while the destination only has to be
     * non-blank.
     */
    override fun isCorrect(showMessage: Boolean): Boolean {
        if (!StringValidator.isValid(sourceUrl)) {
            LogCategory.default.run {
                if (minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(this, null),
                        "isCorrect(), 'source' is empty")
                }
            }
            if (showMessage) {
                ElementUnionParameter.Contact.showError("${typeName()}: 'source' is empty")
            }
            return false
        } else if (destination.isBlank()) {
            LogCategory.default.run {
                if (minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(this, null),
                        "isCorrect(), 'dest' is empty")
                }
            }
            if (showMessage) {
                ElementUnionParameter.Contact.showError("${typeName()}: 'dest' is empty")
            }
            return false
        }
        return true
    }

    /**
     * Writes the tags that parse reads. Optional source attributes are emitted only when positive,
     * so a missing attribute parses back to the default. The dest element is always written, even
     * when empty.
     */
    override fun write(generator: NodeExtractor) {
        // root tag
        generator.startTag("download")

        // add name of download item
        if (StringValidator.isValid(this.getName())) {
            generator.writeElement("name", this.getName())
        }

        // add description of download
        if (StringValidator.isValid(description)) {
            generator.writeElement("desc", description)
        }

        // submit list with data for download
        generator.startTag("source")
        if (sizeBytes > 0) {
            generator.add("size", sizeBytes.toString())
        }
        if (dateMillis > 0) {
            val dateStr = StringUtils2.dateFormat.format(Date(dateMillis))
            generator.add("date", dateStr)
        }
        if (timeoutSeconds > 0) {
            generator.add("timeout", timeoutSeconds.toString())
        }
        generator.addText(sourceUrl)
        generator.endTag("source")

        // common path to download destination
        generator.writeElement("dest", destination)

        // submit list with 'after' actions
        if (afterTags.size > 0) {
            // Joins the tags with "|", so ["extract", "refreshMap"] becomes "extract|refreshMap",
            // which addAfterTags splits again on parse.
            val builder = StringBuilder()
            for (s in afterTags) {
                if (builder.isNotEmpty()) {
                    builder.append("|")
                }
                builder.append(s)
            }
            generator.writeElement("after", builder.toString())
        }

        // finish action
        generator.endTag("download")
    }

    /**
     * A non-blank resultFile value skips everything else. A target is then created for the
     * destination, the file is downloaded, and it is optionally extracted. The resulting paths are
     * classified, after-tag actions run, and finish produces the returned value. A null finish
     * result becomes "".
     */
    @Throws(FileNotFoundException::class)
    override fun executeSync(listener: Task.ProgressListener): String? {
        var finalResult: String?

        // a subclass may provide the result directly
        val rPath = resultFile()
        if (rPath != null) {
            if (!rPath.isBlank()) {
                return rPath
            }
        }

        // get target object for download file
        val dTarget = TargetFactory.create(destination) ?: run {
            LogCategory.default.run {
                if (minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null,
                        LogFormatter.format(this, null),
                        "executeSync($listener), unable to create a new file")
                }
            }
            return "T:unable to create a new file"
        }

        // initialize variables
        var piCopying: Task.ProgressListener = listener
        var piExtracting: Task.ProgressListener?

        // if we should extract the downloaded file, we have to split progress listener
        if (containsAfter("extract")) {
            // With "extract", one overall 0–100 range is shared between both phases. Download
            // progress p is reported as p/2 and extraction as p/2+50. For example, 60% downloaded
            // shows 30, and 60% extracted shows 80. Cancellation is always read from the original
            // listener.
            piCopying = object : Task.ProgressListener {
                override fun progress(progress: Int, info: CharSequence) {
                    listener.progress(progress / 2, info)
                }

                override fun isCancelled(): Boolean {
                    return listener.isCancelled()
                }
            }
            piExtracting = object : Task.ProgressListener {
                override fun progress(progress: Int, info: CharSequence) {
                    listener.progress(progress / 2 + 50, info)
                }

                override fun isCancelled(): Boolean {
                    return listener.isCancelled()
                }
            }
        } else {
            piExtracting = null
        }

        // download main file
        val resultDownload = download(dTarget, piCopying)
        // download returns null or blank on success or when the file is kept, and a message
        // otherwise. Only a non-blank message stops the task here.
        if (resultDownload != null) {
            if (!resultDownload.isBlank()) {
                return resultDownload
            }
        }

        // check if we need to extract downloaded file
        val resultList: List<DownloadTarget>
        // An empty extraction result, including one from a failed extraction, ends the task with
        // an error before any post action runs.
        if (containsAfter("extract")) {
            resultList = unpack(dTarget, piExtracting)
            if (resultList.isEmpty()) {
                return "T:Problem during extraction"
            }
        } else {
            resultList = java.util.ArrayList<DownloadTarget>().apply {
                add(dTarget)
            }

            // Without extraction the downloaded file is the only result, so deleting it before use
            // is refused.
            if (containsAfter("deleteSource")) {
                return "T:Attempt to delete downloaded file before use"
            }
        }

        // check list - there should be something
        if (resultList.isEmpty()) {
            return "T:No files to handle, problem in XML file?"
        }

        // go through result list and process items / fill helper variables
        val resultListFiles = java.util.ArrayList<String>()
        // hasShortPath and hasMapPath record the first matching path and are set together with
        // their flags. The displayData branch relies on this for the non-null assertions.
        var hasMap = false
        var hasMapPath: String? = null
        var hasShort5MbAndSetCode = false
        var hasShortPath: String? = null
        for (item in resultList) {
            // Items without a path are skipped and are neither listed nor classified.
            val pathResult = item.path() ?: continue

            // add to list
            resultListFiles.add(pathResult)

            // A map never counts as a "short" file. Otherwise a file qualifies if its extension is
            // in RouteFileMatcher's set. It also qualifies if it is smaller than 5242880 bytes (5
            // × 1024 × 1024) and SetResultExtras accepts its path.
            if (MapController.isMap(pathResult)) {
                hasMap = true
                if (hasMapPath == null) {
                    hasMapPath = pathResult
                }
            } else if (FileExtensionSets.instance.write(pathResult, RouteFileMatcher.write.extensions())
                // 5 MB
                || (item.length() < 5242880L && SetResultExtras(pathResult).isValid())) {
                hasShort5MbAndSetCode = true
                if (hasShortPath == null) {
                    hasShortPath = pathResult
                }
            }
        }

        // delete downloaded source file
        if (containsAfter("extract") || containsAfter("deleteSource")) {
            // This runs after the loop, so the paths of the extracted files are already collected.
            Prolog.read(dTarget)
        }

        // refresh maps if necessary
        if (containsAfter("refreshMap") || containsAfter("refreshMaps") || hasMap) {
            // Any of the two refresh tags, or any map among the results, triggers one refresh.
            MapController.refresh()
        }

        // solve post actions (display file, etc...)
        if (containsAfter("importData")) {
            // check if there is some file to import
            if (!hasShort5MbAndSetCode) {
                // The import needs at least one short file, but every collected path, maps
                // included, is passed on.
                return "T:Downloaded file cannot be imported"
            }

            // fire task to import files
            ElementPathHelper.run {
                ResultCode.show(ContextHolder.write.activity()!!, "",
                    resultListFiles.toTypedArray())
            }
        } else if (containsAfter("displayData")) {
            // A short file is preferred. A map is shown only if no short file was found.
            // importData and displayData are exclusive, and importData wins.
            if (hasShort5MbAndSetCode) {
                ElementPathHelper.run {
                    ResultCode.display(hasShortPath!!, ContentProviderResult.Mode.SIMPLE, false, true,
                        ContentProviderResult.Action.VIEW_AND_CENTER)
                }
            } else if (hasMap) {
                val mc = MapController
                mc.show(AppContext.mainActivity(), hasMapPath!!,
                    MapController.DisplayMode.SILENT_CENTER)
            }
        }

        // process finish actions
        finalResult = finish(resultListFiles.toTypedArray())
        if (finalResult == null) {
            finalResult = ""
        }

        // complete result
        return finalResult
    }

    /**
     * Returns null when the file was kept or copied and not interrupted. Otherwise it returns a
     * message. Streams are closed in the finally block on every path, including the early returns.
     */
    @Throws(FileNotFoundException::class)
    private fun download(target: DownloadTarget, listener: Task.ProgressListener): String? {
        var result: String? = null

        // inform about start
        listener.progress(0, ResourceReader.getString(R.string.downloading))

        // check if we can download file or already exists
        val downloadMe: Boolean
        // && binds tighter than ||, so the file is downloaded again when both size and date are 0,
        // or when a known size or date differs. For example, sizeBytes=1000, an existing length of
        // 1000 and dateMillis=0 keep the file. sizeBytes=1000 with a length of 900 downloads it
        // again.
        if (target.exists(true)) {
            // file already exists, check if sizes match. If sizes and time are 0, it could be
            // an error, so download anyway
            downloadMe = sizeBytes == 0L && dateMillis == 0L || sizeBytes > 0 && target.length() != sizeBytes || dateMillis > 0 && target.lastModified() != dateMillis
        } else {
            downloadMe = true
        }
        if (!downloadMe) {
            listener.progress(100, "")
            LogCategory.default.run {
                if (minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(this, null),
                        "file: $target already exists!")
                }
            }
            return null
        }

        // initialize variables
        var bInput: InputStream? = null
        var bOutput: OutputStream? = null

        try {
            val contentLength: Long

            // open streams
            if (sourceUrl.startsWith("file://")) {
                var file = File(sourceUrl.substring(7))
                if (!FileUtils2.instance.exists(file)) {
                    file = File(AppContext.write().dataDirectory(), sourceUrl.substring(7))
                }
                if (!FileUtils2.instance.exists(file)) {
                    return ResourceReader.format(R.string.unable_to_manipulate_with_file_X,
                        sourceUrl.substring(7))
                }
                bInput = BufferedInputStream(FileInputStream(file))
                contentLength = file.length()

            } else {
                // prepare builder for request
                val builder = ElementArrayParameter.Contact.request(sourceUrl).also {
                    // Redirects are followed. The timeout is applied to this one request only when
                    // a positive value was parsed.
                    ElementArrayParameter.setRedirect(it, true)
                }

                // we know about timeout of downloading, we will setup it
                val resultResponse = ElementArrayParameter.Contact.execute(builder.build(), {
                    // check if we have user preferred timeout
                    if (timeoutSeconds > 0) {
                        it.timeout(timeoutSeconds, TimeUnit.SECONDS)
                    }
                })
                if (!resultResponse.isSuccessful) {
                    return ElementArrayParameter.error(resultResponse).toString()
                }
                bInput = ElementArrayParameter.read(resultResponse)
                contentLength = ElementArrayParameter.contentLength(resultResponse)
            }

            // remember final name of file
            val name = target.name()
            // The copy is written under a ".tmp" name. It gets its final name back only when onEnd
            // reports no interruption. After an interruption or an exception, the partial file
            // keeps the ".tmp" name.
            target.rename(target.name() + ".tmp")

            // open output stream
            bOutput = target.openOutput(ContextHolder.write.context(), false)

            // copy data streams
            val r = object : ReadListener() {
                private var lastReported = 0L

                override fun isCancelled(): Boolean {
                    return listener.isCancelled()
                }

                override fun onProgress(readSum: Int, totalRead: Long) {
                    // Progress is throttled to one report per 10240 new bytes. Reading 51200 of
                    // 204800 bytes reports 25 with " ( 25% )". An unknown length (0 or less)
                    // reports 0 with no percentage.
                    if (totalRead - lastReported < 10240L) {
                        return
                    }

                    lastReported = totalRead

                    val txtBuilder = StringBuilder()
                    txtBuilder.append(DisplayFormatter.write(totalRead.toDouble(), 0))

                    val percentage: Int
                    if (contentLength > 0L) {
                        percentage = (totalRead * 100.0 / contentLength).toInt()
                        txtBuilder.append(" ( ").append(percentage).append("% )")
                    } else {
                        percentage = 0
                    }

                    // inform listener about update
                    listener.progress(percentage, txtBuilder.toString())
                }

                override fun onEnd(interruped: Boolean) {
                    super.onEnd(interruped)

                    if (interruped) {
                        // This sets the outer result, which is returned after copy. That result
                        // therefore reflects onEnd only if copy has called onEnd before returning.
                        result = ResourceReader.format(R.string.downloading_X_interupted, getName())
                    } else {
                        target.rename(name)
                    }
                }
            }

            // copy all data to stream
            StreamUtils.read.copy(bInput!!, bOutput!!, r)
            return result

        } finally {
            if (bInput != null) {
                CloseQuietly.close(bInput)
            }
            if (bOutput != null) {
                CloseQuietly.close(bOutput)
            }
        }
    }

    /**
     * Extract downloaded file.
     * @param source given source file.
     * @param listener progress listener for tracing progress.
     * @return list of files that were extracted.
     */
    private fun unpack(source: DownloadTarget, listener: Task.ProgressListener?): List<DownloadTarget> {
        // inform listener about start
        listener?.progress(0, ResourceReader.getString(R.string.working))

        // we need result list
        val result = java.util.ArrayList<DownloadTarget>()

        // write callback
        val callback: EventToken.Callback = object : EventToken.Callback {
            // unpack extracts into the source's parent directory and returns the list right after
            // EventToken.extract. Only files delivered to onFinished by then are included. If
            // extraction fails, abort is called and the list stays empty, which executeSync turns
            // into an error.
            private val prefix: String = ResourceReader.getString(R.string.extracted) + ": "

            override fun write(sizeUnpacked: Long, perc: Int) {
                // The extraction percentage goes to the split listener. At 40%, this shows the
                // "extracted" text with "40%", which the parent listener sees as 70.
                listener?.progress(perc, "$prefix$perc%")
            }

            override fun onFinished(isOk: Boolean, files: List<DownloadTarget>) {
                // check correct ending
                if (!isOk) {
                    ElementUnionParameter.Contact.abort()
                    return
                }

                result.addAll(files)
            }

            // Per-file callbacks are ignored, and files are collected only from onFinished.
            override fun onFile(filePath: String, file: DownloadTarget) {}
        }

        // start data extraction task
        EventToken.extract(source, source.parent()!!, callback = callback)

        // return result
        return result
    }

    /**
     * May be overridden to provide the result without the standard download.
     * @return non-blank value is returned directly from [executeSync]. If <code>null</code> is
     * returned, basic download is performed.
     */
    protected open fun resultFile(): String? = null

    /**
     * Method that is called at the end of a successful download and extraction.
     * @param all paths of all handled files.
     * @return result of the task, <code>null</code> for an empty result.
     */
    protected open fun finish(all: Array<String>): String? = null

    /**
     * Used as the element name that parse filters on and as the prefix of the isCorrect messages.
     * Subclasses may override it.
     */
    open fun typeName(): String {
        return "download"
    }

}
