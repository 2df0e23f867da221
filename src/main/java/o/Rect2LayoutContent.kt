/*
 * Composes content with the local rect set to the given Rect2, forwarding a slice of flags merged
 * with the stable flags.
 */
package o

internal class Rect2LayoutContent(
    private val rect: Rect2,
    private val content: Function2<Composer, Int, Unit>,
    private val flags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(code: Composer, i: Int) {
        // Skip recomposition when the arguments are unchanged and the composer allows skipping
        if (i and 0xB != 0x2 || !code.invoke()) {
            // Bits 19-21 of flags land in bits 4-6, e.g. 0x380000 gives 0x70, before stableFlags
            // is OR-ed in.
            ContentHelper.compose(
                InsetsLayout.localRect().withValue(rect),
                content,
                code,
                this.flags shr 15 and 0x70 or LocalValue.stableFlags
            )
        } else {
            code.scheduleInvalidate()
        }
    }
}
