/*
 * Shows coordinates as formatted text and reads them back by parsing that text.
 */
package o

class TextCoordinatesField : CoordinatesField() {

    override fun setCoordinates(latitude: Double, longitude: Double, animate: Boolean) {
        setFieldText(getTextView(), CoordinatesFormat.format(Geo.Coordinates(latitude, longitude)), 4)
        if (animate) {
            ViewAnimations.animate(getTextView())
        }
    }

    override fun getCoordinates(): Geo.Coordinates {
        // Parsing depends on the text produced by setCoordinates, so edited text must stay
        // parseable.
        return CoordinatesFormat.parse(getTextView().text.toString())
    }
}
