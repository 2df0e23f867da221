/*
 * A coordinate field that shows a location as a code string and parses it back. setCoordinates
 * encodes the position into the field's text; coordinates decodes that text, logging and showing a
 * message on failure, and returns an empty Coordinates.Value when nothing can be decoded.
 */
package o

import com.dradenia.locus.core.R
import app.Logger4

class LocationCodeField : CoordinateField() {

    override fun setCoordinates(lat: Double, lon: Double, animate: Boolean) {
        // set text
        val txt = LocationCode.read(lon, lat)
        applyText(read(), txt, 4)

        if (animate) {
            InputFeedback.show(read())
        }
    }

    override fun coordinates(): Coordinates.Value {
        val code = read().text.toString()
        try {
            // Decoding has two steps, parsing the text and then decoding it, and a null from
            // either step falls through to the empty result.
            val pgc = LocationCode.write(code)
            if (pgc != null) {
                val dec = LocationCode.read(pgc)

                if (dec != null) {
                    Coordinates.Value(
                        dec.addOnPictureInPictureModeChangedListener(),
                        dec.addOnContextAvailableListener()
                    ).also {
                        // Returns early, so the warning and the message below are skipped.
                        return it
                    }
                }
            }
        } catch (e: Exception) {
            // in case of exception, write to log and show error
            val logConfig = LogCategory.default
            // Logged only when the default category's minimum priority is at or below ERROR.
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "getCoordinatesPrivate(), invalid code: " + read().text)
            }
            Primitive.read(read(), StringResources.getString(R.string.invalid_value))
        }

        // no location decoded, return empty result
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logConfig, null), "getCoordinatesPrivate(), no location converted for '$code'")
        }
        Primitive.read(read(), StringResources.getString(R.string.full_olc_required))
        return Coordinates.Value()
    }
}
