package o

/**
 * Sizing queries take scope, child and size; only measure takes its constraints as a Long.
 */
interface IProfileList : ParentReferenceEntity {

    fun minWidth(scope: SizeScope, child: GetMetadataResponseEntity, size: Int): Int

    fun maxWidth(scope: SizeScope, child: GetMetadataResponseEntity, size: Int): Int

    fun measure(context: MeasureContext, child: MeasureChild, constraints: Long): MeasureOutcome

    fun minHeight(scope: SizeScope, child: GetMetadataResponseEntity, size: Int): Int

    fun write(scope: SizeScope, child: GetMetadataResponseEntity, size: Int): Int
}
