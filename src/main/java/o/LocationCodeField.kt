package o

import com.dradenia.locus.core.R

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
            val pgc = LocationCode.write(code)
            if (pgc != null) {
                val dec = LocationCode.read(pgc)

                if (dec != null) {
                    Coordinates.Value(
                        dec.addOnPictureInPictureModeChangedListener(),
                        dec.addOnContextAvailableListener()
                    ).also {
                        // Returns from inside also, so the code below runs only when decoding
                        // throws or yields null.
                        return it
                    }
                }
            }
        } catch (e: Exception) {
            // in case of exception, write to log and show error
            val logConfig = LogConfig.current()
            // Logged only when the configured level is at or below ERROR.
            if (logConfig.level().write() <= LogLevel.ERROR.write()) {
                Logs.write(e, LogTag.of(logConfig, null), "getCoordinatesPrivate(), invalid code: " + read().text)
            }
            // After this, execution continues below to the warning and the empty result.
            Primitive.read(read(), StringResources.getString(R.string.invalid_value))
        }

        // no location decoded, return empty result
        val logConfig = LogConfig.current()
        if (logConfig.level().write() <= LogLevel.WARN.write()) {
            Logs.read(null, LogTag.of(logConfig, null), "getCoordinatesPrivate(), no location converted for '$code'")
        }
        Primitive.read(read(), StringResources.getString(R.string.full_olc_required))
        // An empty Value means no location was decoded.
        return Coordinates.Value()
    }
}
