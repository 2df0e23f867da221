/*
 * Visitor that applies a start/end pair as a sink selection, clamped into 0..length and ordered
 * smallest first.
 */
package app

public class SelectionRange(private val start: Int, private val end: Int) : RangeVisitor {

  override fun visit(sink: RangeSink) {
    val s = start.coerceIn(0, sink.length())
    val t = end.coerceIn(0, sink.length())

    // With start=8 and end=3 on a length-5 sink, the ends clamp to 5 and 3, giving setSelection(3,
    // 5).
    if (s < t) {
      sink.setSelection(s, t)
    } else {
      sink.setSelection(t, s)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SelectionRange) return false

    if (start != other.start) return false
    if (end != other.end) return false

    return true
  }

  override fun hashCode(): Int {
    var result = start
    result = 31 * result + end
    return result
  }

  override fun toString(): String = "SetSelectionCommand(start=$start, end=$end)"
}
