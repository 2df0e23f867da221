/*
 * Shows a latitude/longitude pair as grid-format text in the coordinate view, and parses that text
 * back into a position, logging the failure and falling back to a default position.
 */
package o

class GridCoordinateInput : CoordinateInput() {

	override fun setCoordinates(lat: Double, lon: Double, oldInputMode: Boolean) {

		val formatter = GridCoordFormat.instance
		val coord = formatter.convert(Geo.Position(lat, lon))

		showText(coordinateView(), coord, 4)

		if (oldInputMode) {
			ViewHelper.update(coordinateView())
		}
	}


	override fun getCoordinates(): Geo.Position {

		try {
			val formatter = GridCoordFormat.instance
			val str = coordinateView().text.toString()
			val coord = formatter.parse(str)
			return Geo.Position(coord.lat, coord.lon)
		} catch (ex: Exception) {
			val msg = "" + coordinateView().text
			reportError(ex, "getCoordinatesPrivate(), invalid code: $msg")
		}

		// Reached only when parsing failed and was reported.
		return Geo.Position()
	}
}
