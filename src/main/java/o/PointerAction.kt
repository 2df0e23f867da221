/*
 * Wraps an Int as a pointer action without boxing; because the constructor is private, only the
 * seven companion constants, 0 through 6, can exist.
 */
package o

@JvmInline
public value class PointerAction private constructor(public val value: Int) {
  /**
   * Unknown has value 0 and no branch of its own, so it prints through the else case as "Unknown".
   */
  public override fun toString(): String = when (value) {
    1 -> "Press"

    2 -> "Release"

    3 -> "Move"

    4 -> "Enter"

    5 -> "Exit"

    6 -> "Scroll"

    else -> "Unknown"
  }

  public companion object {
    public val Unknown: PointerAction = PointerAction(0)

    public val Press: PointerAction = PointerAction(1)

    public val Release: PointerAction = PointerAction(2)

    public val Move: PointerAction = PointerAction(3)

    public val Enter: PointerAction = PointerAction(4)

    public val Exit: PointerAction = PointerAction(5)

    public val Scroll: PointerAction = PointerAction(6)
  }
}
