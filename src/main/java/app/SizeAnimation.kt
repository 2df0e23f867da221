package app

/**
 * Animates changes of the size of the given modifier chain.
 *
 * @param animationSpec the animation that will be used to change the size of the container.
 * @param finishedListener optional listener called with initial and target size.
 */
fun ModifierChain.animateSize(
    animationSpec: AnimationSpecification<PackedSize> = Springs.spring(stiffness = 400f),
    finishedListener: ((initialSize: PackedSize, targetSize: PackedSize) -> Unit)? = null
): ModifierChain = BaseModifiers.wrap(this).then(
    androidx.compose.animation.SizeAnimationModifierElement(
        animationSpec,
        finishedListener
    )
)

/**
 * This value is used to represent a size that has not been set yet.
 */
internal val UnspecifiedSize = PackedSizes.create(Int.MIN_VALUE, Int.MIN_VALUE)
/**
 * Compares against the sentinel with Int.MIN_VALUE in both dimensions. Any other packed value
 * counts as specified.
 */
internal fun PackedSize.isSpecified(): Boolean = this != UnspecifiedSize
