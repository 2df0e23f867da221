package o

import androidx.compose.material3.MinimumInteractiveModifier

/**
 * Tag holding a boolean value, `true` by default.
 */
val enabledTag: Tag<Boolean> = staticTagOf { true }
/**
 * Same tag instance as enabledTag, not a separate tag.
 */
private val enabledTagAlias: Tag<Boolean> = enabledTag

/**
 * Default size, 48 x 48.
 */
val iconSize: Long = sizeOf(dimension(48f), dimension(48f))

/**
 * Chain minimum interactive modifier to the given value.
 */
fun wrap(defined: ValidTill): ValidTill {
    // The minimum interactive modifier is chained after the given ones.
    return defined.then(MinimumInteractiveModifier)
}
