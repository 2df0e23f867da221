/*
 * Ignores the converter and always wraps the stored source in a SourceElement.
 */
package o

private class SourceElementSpec<T>(private val source: ElementSource) : WrappedElementSpec<T> {
    override fun <V : ElementValue> toElement(converter: ValueConverter<T, V>): WrappedElement<V> {
        return SourceElement(source)
    }
}
