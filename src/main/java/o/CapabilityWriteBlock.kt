/*
 * Writes a field by letting the capability write itself to the shared node; FieldBlock uses it as
 * the field element's body.
 */
package o

/**
 * Запись поля
 */
internal class CapabilityWriteBlock(private val capability: TranslationCapability, private val node: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {
        capability.write(node)
    }
}
