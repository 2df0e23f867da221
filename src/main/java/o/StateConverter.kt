/*
 * Builds a new LineStyle from a stored LineState and Placement, returning null only when both are
 * absent. The state sets active and the appearance fields, and the placement sets enabled and
 * index. When either input is missing, its flag is false.
 */
package o

object StateConverter {

    /** This converter, as the styles reach it. */
    val converter: StateConverter
        get() = this

    /** Line style of a stored line state and placement, as [convert]. */
    fun combine(state: LineState?, placement: Placement?): LineStyle? = convert(state, placement)

    fun convert(state: LineState?, placement: Placement?): LineStyle? {
        if (state == null && placement == null) return null
        val style = LineStyle()
        if (state != null) {
            style.active = true
            style.width = state.width()
            // Other dash values map to DashType by identical enum name. valueOf throws
            // IllegalArgumentException when the name is missing.
            if (state.dash() == LineState.Dash.NORMAL) {
                style.dashed = false
            } else {
                style.dashed = true
                style.dashType = LineStyle.DashType.valueOf(state.dash().name)
            }
            var match: LineStyle.Pattern? = null
            // A name scan is used instead of valueOf, so an unmatched pattern does not throw.
            for (p in LineStyle.Pattern.values()) {
                if (p.name == state.pattern().name) {
                    match = p
                    break
                }
            }
            // Keeps the current pattern when none matches by name
            style.pattern = match ?: style.pattern
            style.visible = state.isVisible
            // The join enum must share names with LineStyle.Join, or valueOf throws.
            style.join = LineStyle.Join.valueOf(state.join().name)
            style.opacity = state.opacity()
            style.locked = state.locked()
        } else {
            style.active = false
        }
        if (placement != null) {
            style.enabled = placement.enabled
            style.index = placement.index
        } else {
            style.enabled = false
        }
        return style
    }
}
