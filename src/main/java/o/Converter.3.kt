package o

/**
 * Interface for the conversion between the [Original] content type
 * and the stored [Saveable] type.
 */
interface Converter<Original, Saveable> {

    /** Turn the original content type into a saveable one within [scope]. */
    fun toSaveable(scope: SaveableScope, content: Original): Saveable

    /** Turn the saveable produced by [toSaveable] back into the original content type. */
    fun Saveable.toOriginal(): Original
}
