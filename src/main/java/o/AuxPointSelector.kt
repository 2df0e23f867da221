/*
 * Mirrors a point between two text inputs and a listener: onPointChanged writes the point into the
 * inputs and labels, while currentPoint parses the inputs back and reports the result.
 */
package o

class AuxPointSelector(private val listener: PointInput.Listener) : PointSelectorBase() {
    override fun onPointChanged(x: Double, y: Double, changeInput: Boolean) {
        val point = Coordinates.Point(x, y)
        listener.onPoint(point)
        // When the axes are swapped, the labels trade places, so the first input reads Y.
        if (!listener.isSwapped()) {
            getXLabel().text = "X"
            getYLabel().text = "Y"
        } else {
            getXLabel().text = "Y"
            getYLabel().text = "X"
        }

        val decimals = Strings.count(listener.index) + 1
        setInputText(xInput, LabelFormatter.format(point.x, 2, decimals), 0)
        setInputText(yInput, LabelFormatter.format(point.y, 2, decimals), 0)
        xValue.setText("")
        yValue.setText("")
        // The X input is notified only when the caller asks for it.
        if (changeInput) {
            GeoHelper.notify(xInput)
        }

    }

    public override fun currentPoint(): Coordinates.Point {
        val x = IntParser.parse(xInput.text.toString())
        val y = IntParser.parse(yInput.text.toString())
        val point = Coordinates.Point(x, y)
        listener.update(point)
        return point
    }
}
