package o

data class Selection(
        val start: AnchorInfo,
        val end: AnchorInfo,
        val handlesCrossed: Boolean
) {

    /**
     * One end of a selection: a direction and an offset within the selectable named by
     * selectableId.
     */
    data class AnchorInfo(
        val direction: AnchorDirection,
        val offset: Int,
        val selectableId: Long
    )
}
