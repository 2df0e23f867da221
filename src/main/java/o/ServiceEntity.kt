package o

/**
 * Layout contract: one measuring pass over all children plus four intrinsic size queries, each
 * given a length.
 */
interface ServiceEntity {
    fun calculate(scope: LayoutScope, measurables: List<MeasurableItem>, constraints: Long): LayoutResult
    fun intrinsicExtent(context: MeasureContext, children: List<GetMetadataResponseEntity>, length: Int): Int
    fun intrinsicSpan(context: MeasureContext, children: List<GetMetadataResponseEntity>, length: Int): Int
    fun intrinsicLength(context: MeasureContext, children: List<GetMetadataResponseEntity>, length: Int): Int
    fun write(context: MeasureContext, children: List<GetMetadataResponseEntity>, length: Int): Int
}
