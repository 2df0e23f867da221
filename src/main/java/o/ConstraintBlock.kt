/*
 * Per-field callback that writes one constraint entry; a field named rowid gets strengths of 1 and
 * constraints 3, and any other field gets zeros.
 */
package o

/**
 * Расчет ограничений поля объектного класса
 */
internal class ConstraintBlock(private val node: NodeExtractor) : Function2<Int, TranslationCapability, Unit> {

    override fun invoke(index: Int, data: TranslationCapability) {
        // The three list items are unpacked into three values, so name rowid gives unique 1,
        // constraints 3 and notnull 1, while a null name takes the zero branch.
        val (unique_strength, constraints, notnull_strength) = if (data.name == "rowid") {
            listOf("1", "3", "1")
        } else {
            listOf("0", "0", "0")
        }

        node.read("constraint", attributes = arrayOf(
                "unique_strength" to unique_strength,
                "constraints" to constraints,
                "exp_strength" to "0",
                "field" to data.name.orEmpty(),
                "notnull_strength" to notnull_strength
        ))
    }
}
