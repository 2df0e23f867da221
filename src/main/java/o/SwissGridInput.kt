/*
 * Edits a position in Swiss grid coordinates through north and east text fields and converts
 * values to and from latitude/longitude with SwissGridConverter.
 */
package o

class SwissGridInput : CoordinateInput() {

    /**
     * Writes the converted x value to the north field and y to the east field. Focus moves to the
     * north field only for text input.
     */
    override fun setCoordinates(latitude: Double, longitude: Double, isTextInput: Boolean) {
        val swiss = SwissGridConverter.convert(Geometry2.Point(latitude, longitude))
        northInput().setFieldText(DisplayFormatter.formatter.format(swiss.x, 2, 3), 1)
        eastInput().setFieldText(DisplayFormatter.formatter.format(swiss.y, 2, 3), 1)
        if (isTextInput) {
            FocusHelper.requestFocus(northInput())
        }
    }

    /**
     * Parses both fields with NumberParser and passes the east value first when converting back
     * through toWgs.
     */
    override fun getCoordinates(): Geometry2.Point {
        val y = NumberParser.parse(eastInput().text.toString())
        val x = NumberParser.parse(northInput().text.toString())
        return SwissGridConverter.toWgs(Geometry2.Point(y, x))
    }
}
