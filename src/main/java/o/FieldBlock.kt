package o

/**
 * Расчет объявления поля
 */
internal class FieldBlock(private val node: NodeExtractor) : Function2<Int, TranslationCapability, Unit> {

    override fun invoke(index: Int, data: TranslationCapability) {
        // The field name comes from data.name; the index argument is not used here.
        node.read("field", attributes = arrayOf("name" to data.name.orEmpty()), block = CapabilityWriteBlock(data, node))
    }
}
