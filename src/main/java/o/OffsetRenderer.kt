/*
 * Looks up the pager's layout for layoutSeq and builds a result sized by its width and bounds,
 * drawing it at x and y through surface.toPx, filled when flag is set, stroked otherwise.
 */
package o

internal class OffsetRenderer(
    var x: Float,
    var y: Float,
    var flag: Boolean
) : BaseRenderer(), Renderable {

    override fun render(surface: Surface, pager: Pager, layoutSeq: Long): RenderResult {
        val layout = pager.layoutFor(layoutSeq)
        return Layouts.build(surface, layout.width(), layout.bounds()) {
            // place the layout shifted by the offset
            if (flag) {
                layout.fill(surface.toPx(x), surface.toPx(y))
            } else {
                layout.stroke(surface.toPx(x), surface.toPx(y))
            }
        }
    }
}
