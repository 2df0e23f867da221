/*
 * Resolves insets for a layout entity and passes the combined result to a content lambda, unless
 * recomposition can be skipped. Left and right parts use the entity's size category; start and end
 * come from the resolved insets unless their list is non-empty.
 */
package o

internal class InsetsLayoutContent(
    private val insetsHolder: InsetsHolder,
    private val entity: LayoutEntity,
    private val mediaList: List<UpdateMetadataRequestEntity>,
    private val mediaMetadata: Int,
    private val secondList: List<UpdateMetadataRequestEntity>,
    private val sizeRes: Int?,
    private val content: Function3<ResolvedInsets, Composer, Int, Unit>,
    private val flags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(code: Composer, i: Int) {
        // Skip recomposition when the arguments are unchanged and the composer allows skipping
        if (i and 0xB != 0x2 || !code.invoke()) {
            val insets = InsetsHelper.resolveInsets(insetsHolder, entity as InsetsTarget)
            // An empty mediaList keeps the resolved start value; otherwise the entity supplies it
            // from mediaMetadata.
            val f = if (mediaList.isEmpty()) insets.start() else entity.onInflate(mediaMetadata)
            // Uses the resolved end value when secondList is empty or sizeRes is null, so
            // onInflate never receives null.
            val f1 = if (secondList.isEmpty() || sizeRes == null) insets.end() else entity.onInflate(sizeRes)
            // Bits 7-9 of flags move to bits 4-6, e.g. 0x380 becomes 0x70.
            content.invoke(
                StableInsets.combine(
                    StableInsets.leftInsets(insets, entity.sizeCategory()),
                    f,
                    StableInsets.rightInsets(insets, entity.sizeCategory()),
                    f1
                ),
                code,
                this.flags shr 3 and 0x70
            )
        } else {
            code.scheduleInvalidate()
        }
    }
}
