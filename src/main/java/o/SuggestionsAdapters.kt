package o

typealias FloatAdapter = SuggestionsAdapter<Float, Padding>

/**
 * Keeps the adapter's factory. Parameters left out keep its current values, and the appearance is
 * rebuilt from the readable amount.
 */
fun writeFloatAdapter(
    adapter: FloatAdapter,
    value: Float = adapter.value,
    readable: Float = adapter.appearance.amount(),
    startMillis: Long = adapter.startMillis,
    endMillis: Long = adapter.endMillis,
    enabled: Boolean = adapter.enabled
): FloatAdapter = SuggestionsAdapter(adapter.factory, value, appearance(readable),
    startMillis, endMillis, enabled)

/**
 * Uses the Float appearance factory. By default the adapter is disabled, with start and end times
 * of Long.MIN_VALUE.
 */
fun readFloatAdapter(
    value: Float,
    readable: Float = 0f,
    startMillis: Long = Long.MIN_VALUE,
    endMillis: Long = Long.MIN_VALUE,
    enabled: Boolean = false
): FloatAdapter = SuggestionsAdapter(Float.appearanceFactory, value, appearance(readable),
    startMillis, endMillis, enabled)

/**
 * Creates a [SuggestionsAdapter] holding [copiedFrom], with the appearance that [factory]
 * makes from [newInit].
 */
fun <T, V : Appearance> createAdapter(
    factory : AppearanceFactory<T, V>,
    copiedFrom: T,
    newInit : T,
    startMillis: Long = Long.MIN_VALUE,
    endMillis: Long = Long.MIN_VALUE,
    enabled: Boolean = false
): SuggestionsAdapter<T, V> {
    // Value and appearance come from different inputs, so the stored value can differ from what
    // its appearance was built from.
    return SuggestionsAdapter(factory, copiedFrom, factory.toAppearance(newInit), startMillis, endMillis, enabled)
}

/**
 * Makes the appearance of [t] with the given factory and calls [Appearance.prepare] on it.
 */
fun <T, V : Appearance> prepareAppearance(appearance: AppearanceFactory<T, V>, t: T): V =
    appearance.toAppearance(t).apply { prepare() }

/**
 * Copies a [SuggestionsAdapter], replacing the given values.
 * By default the appearance is copied as well.
 * @param V The type of [SuggestionsAdapter.appearance]
 * @param T The type of [SuggestionsAdapter.value]
 */
fun <T, V : Appearance> SuggestionsAdapter<T, V>.copy(
    value: T = this.value,
    appearance: V = copyAppearance(this.appearance),
    startMillis: Long = this.startMillis,
    endMillis: Long = this.endMillis,
    enabled: Boolean = this.enabled
): SuggestionsAdapter<T, V> = SuggestionsAdapter(factory, value, appearance, startMillis, endMillis, enabled)
