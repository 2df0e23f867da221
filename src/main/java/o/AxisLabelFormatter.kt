/*
 * Turns axis values into labels via the list's chart formatter, always passing true.
 */
package o

class AxisLabelFormatter(private val list: PrimitiveInlineList) : Hq() {
    override fun write(f: Float): String =
        PrimitiveInlineList.chartFormatter(list).format(f, true)

}
