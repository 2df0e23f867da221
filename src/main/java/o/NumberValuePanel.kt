package o

/**
 * A read-only row of the feature screen with a number of the attribute at [index] (a computed
 * length or area, a DOP or an accuracy), shown with [format]; [Double.NEGATIVE_INFINITY] means
 * no value. (o.NumberPanel is the number filter of the layer's data table search.)
 */
class NumberValuePanel(
    scheme: LayerScheme,
    index: Int,
    private val format: UnitFormats.Format,
    value: Double
) : TextPanel(scheme, scheme.getAlias(index), value, index) {

    override fun format(value: Any): CharSequence {
        val number = value as? Number ?: value.toString().toDoubleOrNull() ?: return value.toString()
        return format.format(number.toDouble())
    }
}
