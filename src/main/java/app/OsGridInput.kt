package app

/**
 * Coordinate input that formats and parses locations with [OsGridCodec].
 */
class OsGridInput : CoordinateInput() {
    override fun setLocation(
        lat: Double,
        lon: Double,
        withSymmetricMargin: Boolean,
    ) {
        // The cast throws ClassCastException if the converter is not a CoordinateCodec.
        updateText(
            inputView(),
            (OsGridCodec.converter as CoordinateCodec).format(
                Geometry2.Location(
                    lat,
                    lon
                )
            ),
            4
        )
        // selectAll also requests focus and shows the keyboard.
        if (withSymmetricMargin) {
            UiUtils.selectAll(inputView())
        }
    }

    override fun getLocation(): Geometry2.Location {
        return OsGridCodec.converter.parse(inputView().text.toString())
    }
}
