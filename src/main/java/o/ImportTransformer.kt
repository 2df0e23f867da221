/*
 * Runs a batch of coordinate conversions over text files in the app's data/import directory, but
 * only once a flag read by reflection allows it. scheduleImportTransforms reads that flag and,
 * when it is false, launches a block that waits and then calls the four conversion methods one
 * after another. Each conversion looks up a source and a target definition by numeric code in the
 * current catalog and builds one transform from them. It then streams every input line through a
 * three-element array that the transform rewrites in place, and writes each result to a sibling
 * _output.txt file that every run overwrites.
 */
package o

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlinx.coroutines.delay
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

/**
 * Holds no state of its own; each conversion creates its own transform, buffer and writer, so the
 * methods do not depend on each other's results.
 */
object ImportTransformer {

    fun scheduleImportTransforms() {
        // The gate flag is looked up reflectively; failures of the reflective calls are unwrapped.
        val maxVolume = AudioTrack.getMaxVolume()
        // The field is read with get(null), so it must be static; this lookup sits outside any
        // try, so its reflection errors are thrown unchanged.
        val holder = (ClassResolver.resolve(
            14 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            View.MeasureSpec.getMode(0).toChar(),
            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 34
        ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        // Calls the no-argument method write on the field's value; its result becomes the receiver
        // of the flag method below.
        val state = try {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            (ClassResolver.resolve(
                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 13,
                Color.blue(0).toChar(),
                KeyEvent.normalizeMetaState(0) + 35
            ) as Class<*>).getMethod("write").invoke(holder)
        } catch (e: Throwable) {
            // Reflective invoke wraps an error thrown by the target in an exception whose cause is
            // the original, so the cause is rethrown when present, otherwise the exception itself.
            throw e.cause ?: e
        }
        val skipImports = try {
            (ClassResolver.resolve(
                TextUtils.indexOf("", "", 0) + 12,
                ((ViewConfiguration.getTouchSlop() shr 8) + 53181).toChar(),
                (Process.myTid() shr 22) + 9
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(state) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // A true result skips scheduling entirely; the result is cast to Boolean, so a null or
        // non-boolean return throws before this check.
        if (skipImports)
            return
        // Runs the test transforms in the background after a delay of ten seconds.
        OAuthCommunicationException.`MediaBrowserCompat$CustomActionResultReceiver` {
            delay(10000L)
            runIdle()
            logWeltatraTesting()
            // Each conversion returns early when its own input file is absent, so any subset of
            // the four input files can be present.
            convert4258To5514()
            convert5514To4258()
            convert250002To4258()
            convert4258To250002()
        }
    }

    private fun runIdle() {
    }

    private fun logWeltatraTesting() {
        `MethodScanner$PartMap`.d("weltatraTesting()")
    }

    /**
     * Expects each line to hold a label, latitude as degrees, minutes and seconds in tokens 1 to
     * 3, longitude likewise in tokens 5 to 7, and height in token 9; tokens 4 and 8 are never
     * read.
     */
    private fun convert4258To5514(){
        val inFile = File(AppContext.context.filesDir, "data/import/" + "/4258_to_5514.txt")
        if (!inFile.exists())
            return
        val tf = AppContext.transforms
        // The !! makes a missing code or definition throw a NullPointerException; these lookups
        // run before the try, so such failures reach the caller instead of being reported.
        val crsSource = mF.crsHolder.current().catalog().byCode(4258)!!
        val crsSourcedefinition = crsSource.definition()!!
        val crsTarget = mF.crsHolder.current().catalog().byCode(5514)!!
        val crsTargetdefinition = crsTarget.definition()!!
        val qh = tf.create(crsSourcedefinition, crsTargetdefinition)
        val targetCoords = DoubleArray(3)
        val outFile = File(AppContext.context.filesDir, "data/import/" + "/4258_to_5514_output.txt")
        try {
            BufferedWriter(OutputStreamWriter(FileOutputStream(outFile), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { bufferedWriter ->
                inFile.forEachLine { line ->
                    val text = line.trim()
                    // Runs of whitespace count as one separator; an empty line yields a single
                    // empty token, so reading token 1 throws, is reported below and ends
                    // processing of the file.
                    val dataRows = text.split("\\s+".toRegex())
                    val labelname = dataRows[0]
                    // Degrees, minutes and seconds become decimal degrees, e.g. 50 5 30 gives 50 +
                    // 5/60 + 30/3600 = 50.0916…; latitude goes to index 1 and longitude to index
                    // 0, so the array is ordered longitude, latitude, height.
                    targetCoords[1] = dataRows[1].toDouble() + dataRows[2].toDouble() / 60.0 + dataRows[3].toDouble() / 3600.0
                    targetCoords[0] = (dataRows[5]).toDouble() + dataRows[6].toDouble() / 60.0 + dataRows[7].toDouble() / 3600.0
                    targetCoords[2] = (dataRows[9]).toDouble()
                    // The array is passed in and read again afterwards as the result, so the same
                    // buffer carries both input and output for every line.
                    qh.applyTo(targetCoords)
                    // The label is padded with zeros to at least four characters, so 7 becomes
                    // 0007; the first two results are negated and right-aligned in fields of 23
                    // and 12 characters, and the height in 8.
                    val sb = labelname.padStart(4, '0') +
                            `access$400`.decimal.format(-targetCoords[0],3).padStart(23, ' ') +
                            `access$400`.decimal.format(-targetCoords[1],3).padStart(12, ' ') +
                            `access$400`.decimal.format(targetCoords[2],3).padStart(8, ' ')
                    bufferedWriter.append(sb)
                    bufferedWriter.append('\n')
                }
            }
        }catch (exception: Exception){
            // Any exception inside the try stops the remaining lines; use has already closed the
            // writer, so lines written before the failure stay in the output file.
            `MethodScanner$PartMap`.report(exception,"transform()")
        }


    }

    /**
     * Reads a label and three plain numbers per line, transforms them, and writes the latitude and
     * then the longitude in degrees, minutes and seconds, followed by the height.
     */
    private fun convert5514To4258(){
        val inFile = File(AppContext.context.filesDir, "data/import/" + "/5514_to_4258.txt")
        if (!inFile.exists())
            return
        val tf = AppContext.transforms
        val crsSource = mF.crsHolder.current().catalog().byCode(5514)!!
        val crsSourcedefinition = crsSource.definition()!!
        val crsTarget = mF.crsHolder.current().catalog().byCode(4258)!!
        val crsTargetdefinition = crsTarget.definition()!!
        val qh = tf.create(crsSourcedefinition, crsTargetdefinition)
        val targetCoords = DoubleArray(3)
        val outFile = File(AppContext.context.filesDir, "data/import/" + "/5514_to_4258_output.txt")
        try {
            BufferedWriter(OutputStreamWriter(FileOutputStream(outFile), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { bufferedWriter ->
                inFile.forEachLine { line ->
                    val text = line.trim()
                    val dataRows = text.split("\\s+".toRegex())
                    val labelname = dataRows[0]
                    // The first two inputs are negated and the height is not, the same sign
                    // convention that convert4258To5514 applies to its output.
                    targetCoords[0] = -(dataRows[1]).toDouble()
                    targetCoords[1] = -(dataRows[2]).toDouble()
                    targetCoords[2] = (dataRows[3]).toDouble()
                    qh.applyTo(targetCoords)
                    var latitudeStr =  targetCoords[1]
                    // toInt truncates toward zero, so this split assumes a non-negative value:
                    // 49.5125 gives 49 degrees, minutes toInt(0.5125*60) = 30, seconds (30.75 -
                    // 30)*60 = 45.0.
                    var integalLatitude = latitudeStr.toInt()
                    var latitudeMin = ((latitudeStr-integalLatitude)*60).toInt()
                    var latitudesec = ((((latitudeStr-integalLatitude)*60) - latitudeMin)*60 )
                    // Degrees, minutes and seconds are right-aligned to widths 7, 3 and 8,
                    // followed by a space and N; the longitude below uses width 4 for degrees and
                    // ends in E; both letters are fixed and not taken from the sign.
                    var latitude = (integalLatitude.toString().padStart(7,' ') +  latitudeMin.toString().padStart(3,' ')
                            + `access$400`.decimal.format(latitudesec,4).padStart(8,' ') + ' ' +"N")


                    var longtitudeStr =  targetCoords[0]
                    var integalLongtitude = longtitudeStr.toInt()
                    var longtitudeMin = ((longtitudeStr-integalLongtitude)*60).toInt()
                    var longtitudeSec = ((((longtitudeStr-integalLongtitude)*60) - longtitudeMin)*60 )
                    var longtitude = (integalLongtitude.toString().padStart(4,' ') +  longtitudeMin.toString().padStart(3,' ')
                            + `access$400`.decimal.format(longtitudeSec,4).padStart(8,' ') + ' ' +"E")
                    var height = (`access$400`.decimal.format(targetCoords[2],3)
                        .padStart(9,' '))

                    var sb = labelname.padStart(4,'0') +latitude+longtitude+height
                    bufferedWriter.append(sb)
                    bufferedWriter.append('\n')
                }
            }
        }catch (exception: Exception){
            `MethodScanner$PartMap`.report(exception,"transform()")
        }

    }


    private fun convert4258To250002()
    {
        val inFile = File(AppContext.context.filesDir, "data/import/" + "/4258_to_250002.txt")
        if (!inFile.exists())
            return
        val tf = AppContext.transforms
        val crsSource = mF.crsHolder.current().catalog().byCode(4258)!!
        val crsSourcedefinition = crsSource.definition()!!
        val crsTarget = mF.crsHolder.current().catalog().byCode(250002)!!
        val crsTargetdefinition = crsTarget.definition()!!
        val qh = tf.create(crsSourcedefinition, crsTargetdefinition)
        val targetCoords = DoubleArray(3)
        val outFile = File(AppContext.context.filesDir, "data/import/" + "/4258_to_250002_output.txt")
        try {
            BufferedWriter(OutputStreamWriter(FileOutputStream(outFile), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { bufferedWriter ->
                inFile.forEachLine { line ->
                    val text = line.trim()
                    // The pattern is a character class, so each single whitespace, plus sign,
                    // degree sign, apostrophe or double quote ends a token; adjacent separators
                    // therefore leave empty tokens that still take an index, and the values must
                    // land exactly at positions 1 to 9.
                    val dataRows = text.split("[\\s+°'\"]".toRegex())
                    val labelname = dataRows[0]
                    targetCoords[1] = dataRows[1].toDouble() + dataRows[2].toDouble() / 60.0 + dataRows[3].toDouble() / 3600.0
                    targetCoords[0] = (dataRows[5]).toDouble() + dataRows[6].toDouble() / 60.0 + dataRows[7].toDouble() / 3600.0
                    targetCoords[2] = (dataRows[9]).toDouble()
                    qh.applyTo(targetCoords)
                    // Unlike convert4258To5514, the results are not negated; the index 0 value
                    // comes first, in fields of 18, 18 and 12 characters.
                    val sb = labelname.padStart(4, '0') +
                            `access$400`.decimal.format(targetCoords[0],3).padStart(18, ' ') +
                            `access$400`.decimal.format(targetCoords[1],3).padStart(18, ' ') +
                            `access$400`.decimal.format(targetCoords[2],3).padStart(12, ' ')
                    bufferedWriter.append(sb)
                    bufferedWriter.append('\n')
                }
            }
        }catch (exception: Exception){
            `MethodScanner$PartMap`.report(exception,"transform()")
        }
    }

    /**
     * Reads a label and three plain numbers per line in array order without any sign change, and
     * writes them in the same degrees, minutes and seconds layout as convert5514To4258.
     */
    private fun convert250002To4258()
    {
        val inFile = File(AppContext.context.filesDir, "data/import/" + "/250002_to_4258.txt")
        if (!inFile.exists())
            return
        val tf = AppContext.transforms
        val crsSource = mF.crsHolder.current().catalog().byCode(250002)!!
        val crsSourcedefinition = crsSource.definition()!!
        val crsTarget = mF.crsHolder.current().catalog().byCode(4258)!!
        val crsTargetdefinition = crsTarget.definition()!!
        val qh = tf.create(crsSourcedefinition, crsTargetdefinition)
        val targetCoords = DoubleArray(3)
        val outFile = File(AppContext.context.filesDir, "data/import/" + "/250002_to_4258_output.txt")
        try {
            // The writer is opened as UTF-8; forEachLine also decodes the input as UTF-8 by
            // default, so both files share one encoding.
            BufferedWriter(OutputStreamWriter(FileOutputStream(outFile), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { bufferedWriter ->
                inFile.forEachLine { line ->
                    val text = line.trim()
                    val dataRows = text.split("\\s+".toRegex())
                    val labelname = dataRows[0]
                    targetCoords[0] = (dataRows[1]).toDouble()
                    targetCoords[1] = (dataRows[2]).toDouble()
                    targetCoords[2] = (dataRows[3]).toDouble()
                    qh.applyTo(targetCoords)
                    var latitudeStr =  targetCoords[1]
                    var integalLatitude = latitudeStr.toInt()
                    var latitudeMin = ((latitudeStr-integalLatitude)*60).toInt()
                    var latitudesec = ((((latitudeStr-integalLatitude)*60) - latitudeMin)*60 )
                    var latitude = (integalLatitude.toString().padStart(7,' ') +  latitudeMin.toString().padStart(3,' ')
                            + `access$400`.decimal.format(latitudesec,4).padStart(8,' ') + ' ' +"N")


                    var longtitudeStr =  targetCoords[0]
                    var integalLongtitude = longtitudeStr.toInt()
                    var longtitudeMin = ((longtitudeStr-integalLongtitude)*60).toInt()
                    var longtitudeSec = ((((longtitudeStr-integalLongtitude)*60) - longtitudeMin)*60 )
                    var longtitude = (integalLongtitude.toString().padStart(4,' ') +  longtitudeMin.toString().padStart(3,' ')
                            + `access$400`.decimal.format(longtitudeSec,4).padStart(8,' ') + ' ' +"E")
                    // Passes 2 rather than 3 to format for the height, so this column can differ
                    // from the one written by convert5514To4258.
                    var height = (`access$400`.decimal.format(targetCoords[2],2)
                        .padStart(9,' '))

                    var sb = labelname.padStart(4,'0') +latitude+longtitude+height
                    bufferedWriter.append(sb)
                    bufferedWriter.append('\n')
                }
            }
        }catch (exception: Exception){
            `MethodScanner$PartMap`.report(exception,"transform()")
        }
    }




}
