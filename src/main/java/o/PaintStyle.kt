/*
 * Wraps an Int as a paint style without boxing: 0 prints Fill, 1 Stroke, any other value Unknown.
 */
package o

@JvmInline
public value class PaintStyle internal constructor(public val value: Int) {
  public override fun toString(): String = when (value) {
    0 -> "Fill"

    1 -> "Stroke"

    else -> "Unknown"
  }

  public companion object {
    public val Fill: PaintStyle = PaintStyle(0)

    public val Stroke: PaintStyle = PaintStyle(1)
  }
}
