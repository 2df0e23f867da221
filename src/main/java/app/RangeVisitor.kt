package app

/**
 * A change to a text being edited, such as setting its selection, applied to the text's
 * [RangeSink].
 */
interface RangeVisitor {

    fun visit(sink: RangeSink)
}
