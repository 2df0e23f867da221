/*
 * Each overridden PathSink method throws UnsupportedOperationException at once, so nothing is ever
 * recorded or drawn. The class holds no state, so the order of calls makes no difference. Any
 * caller that hands it real path data fails on the first call.
 */
package o

/**
 * Implementation of [PathSink] whose operations are all unsupported.
 */
class PrePurchaseParams : PathSink {
    /**
     * Even reset and rewind throw, so an instance cannot be cleared and reused.
     */
    override fun reset() {
        throw UnsupportedOperationException()
    }

    override fun rewind() {
        throw UnsupportedOperationException()
    }

    /**
     * No argument is read before the throw, so the values passed never change the outcome.
     */
    override fun addPath(id: PathRect, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    override fun moveTo(x: Float, y: Float) {
        throw UnsupportedOperationException()
    }

    override fun lineTo(x: Float, y: Float) {
        throw UnsupportedOperationException()
    }

    override fun setMiterLimit(limit: Float) {
        throw UnsupportedOperationException()
    }

    override fun setMatrixValues(values: FloatArray) {
        throw UnsupportedOperationException()
    }

    override fun addArcRect(left: Float, top: Float, right: Float, bottom: Float, index: Int) {
        throw UnsupportedOperationException()
    }

    override fun addGlyph(payment: PathGlyph, index: Int) {
        throw UnsupportedOperationException()
    }

    override fun addRange(start: Long, end: Long, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    /**
     * Curve calls fail the same way as moveTo and lineTo, whatever the control points.
     */
    override fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    override fun cubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    override fun setStrokeOf(time: Long, value: Float, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    /**
     * The flag and style arguments are never read.
     */
    override fun conicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, flag: Boolean, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    override fun addTextPath(payment: PathGlyph, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    override fun addItems(items: PathItems, time: Long, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    override fun addRectItems(items: PathItems, value1: Long, value2: Long, value3: Long, value4: Long, products: PathStyle) {
        throw UnsupportedOperationException()
    }

    /**
     * Closing the path also throws, so a sequence of calls on this sink cannot end normally.
     */
    override fun close() {
        throw UnsupportedOperationException()
    }

    /**
     * finish throws as well.
     */
    override fun finish() {
        throw UnsupportedOperationException()
    }
}
