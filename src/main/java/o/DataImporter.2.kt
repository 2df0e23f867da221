/*
 * Imports files into an ImportEngine in sequence and publishes overall progress as LiveData.
 * importAll calls importOne per path; importOne builds a document for shp or csv input, assigns a
 * unique name and passes the job to importJob, which runs the engine off the main thread. Failures
 * map to ErrorResult codes, and the first one ends the batch. ImportProgressListener reads
 * processed and total, so importAll sets them before importing anything.
 */
package o

import androidx.lifecycle.LiveData
import java.nio.charset.Charset
import java.nio.charset.MalformedInputException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.Logger4

internal class DataImporter(val engine: ImportEngine) {

    internal val progressData = StateLiveData(0)

    val progress: LiveData<Int>
        get() = progressData

    internal var processed: Int = 0
        private set
    /**
     * Starts at 1 so the listener's division has a nonzero divisor before importAll sets it to the
     * path count.
     */
    internal var total: Int = 1
        private set


    companion object {

        /**
         * Returns the first charset the sniffer finds, checking paths in order, or null when none
         * is detected or the array is empty.
         */
        fun detectCharset(paths: Array<String>): Charset? {
            paths.forEach { path ->
                val charset = CharsetSniffer.detect(path)
                if (charset != null) {
                    return charset
                }
            }
            return null
        }


        /**
         * Trims characters up to space, keeps letters, digits and underscores, turns other
         * whitespace into underscores, drops the rest and lowercases, then tries suffixes _1, _2
         * and so on until the engine lacks the name. For example "My Layer!" becomes "my_layer",
         * or "my_layer_1" if that is taken.
         */
        fun uniqueName(engine: ImportEngine, job: ImportJob, name: String) {
            // Filter invalid characters:
            val filteredName: String = name.trim { it <= ' ' }.let {
                val buffer = StringBuilder()
                it.forEach { char ->
                    if (char.isLetterOrDigit() || char == '_') {
                        buffer.append(char)
                    } else {
                        if (Character.isWhitespace(char)) {
                            buffer.append("_")
                        }
                    }
                }
                buffer.toString()
            }
            job.addOriginalName(name)
            // Validate that name is unique:
            var i = 0
            while (true) {
                val customName = filteredName.lowercase(Locale.ROOT).let {
                    if (i > 0) {
                        "${it}_$i"
                    } else {
                        it
                    }
                }
                if (!engine.contains(customName)) {
                    job.addName(customName)
                    break
                }
                i++
            }
        }
    }


    /**
     * Sums row counts across paths; the first failure is returned at once and later paths are not
     * tried. processed counts finished files, so progress advances file by file.
     */
    suspend fun importAll(paths: Array<String>, importFlags: Int, charset: Charset?): ImportResult<ImportStats> {
        var importedRows = 0
        total = paths.size
        processed = 0

        paths.forEach { path ->
            val result = importOne(path, importFlags, charset)
            when (result) {
                is ImportResult.Failure -> return result
                is ImportResult.Success -> importedRows += result.stats.count
            }
            processed++
        }
        return ImportResult.Success(ImportStats(true, importedRows))
    }


    private suspend fun importOne(path: String, importFlags: Int, charset: Charset?): ImportResult<ImportStats> {
        val name = FileUtils2.Names.stem(path)
        // A skipped name fails with 21009 before any file is opened.
        if (engine.isSkipped(name)) {
            return ImportResult.Failure(ErrorResult.create(21009))
        }
        val doc: ImportDocument? = when {
            matches(FileUtils2.Names.extension(path), "shp") -> {
                try {
                    ImportDocument.open(path, charset, false)
                        ?: return ImportResult.Failure(ErrorResult.create(21004))
                } catch (e: MalformedInputException) {
                    return ImportResult.Failure(ErrorResult.create(21005))
                } catch (e: Exception) {
                    return ImportResult.Failure(ErrorResult.create(21004))
                }
            }
            matches(FileUtils2.Names.extension(path), "csv") -> {
                // A csv gets an empty document whose geometry type is MULTIPOINT; any other
                // extension leaves doc null.
                ImportDocument().also { doc ->
                    doc[DataType.GEOMETRY.name] = GeometryType.MULTIPOINT
                }
            }
            else -> {
                null
            }
        }
        doc?.setIndex(importFlags)
        val job = ImportJob(name, doc, charset, engine)
        return try {
            uniqueName(engine, job, name)
            // Save attachment path:
            if (job.document!!.count >= 0) {
                // add attachment column
                job.document!!["lg_attach"] = DataType.STRING
            }
            // Import data:
            val stats = importJob(job, path, false)
            if (stats.success) {
                ImportResult.Success(stats)
            } else {
                // Unsuccessful stats are kept in the result with code 21008; an engine exception
                // also lands here, since importJob turns it into failed stats.
                ImportResult.Failure(ErrorResult.create(21008), stats)
            }
        } catch (e: Exception) {
            Logger4.e(e, "importLayer()")
            job.document?.setSource(job.document!!.sourceName())
            ImportResult.Failure(ErrorResult.create(21010))
        }
    }


    suspend fun importJob(
        job: ImportJob,
        path: String,
        isPictureTable: Boolean
    ): ImportStats {
        // Runs on the IO dispatcher; each call gets a new listener that reads this importer's
        // processed and total.
        return withContext(Dispatchers.IO) {
            var stats = ImportStats(false)
            try {
                stats = engine.importData(job, path, ImportProgressListener(this@DataImporter), isPictureTable)
            } catch (e: Exception) {
                Logger4.e(e, "importData()")
            }
            stats
        }
    }
}
