package o

internal object EmptyServiceEntity : ServiceEntity {

    override fun measure(rated: MeasureContext, list: List<MeasureInput>, l: Long): MeasureOutput {
        // Ignores the inputs, takes the largest size the constraints allow, and places nothing.
        return rated.layout(
            SizeConstraints.maxWidth(l),
            SizeConstraints.maxHeight(l),
            placementBlock = lambda
        )
    }

    private val lambda: (UpdateMetadataRequestEntity.Placement) -> Unit = { }
}
