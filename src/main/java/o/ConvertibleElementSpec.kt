/*
 * An element spec that can turn its T values into a ConvertedElement through a ValueConverter.
 */
package o

internal interface ConvertibleElementSpec<T> : ElementSpec<T> {

    fun <V : ElementValue> toElement(converter: ValueConverter<T, V>): ConvertedElement<V>
}
