/*
 * Animates a color toward its target value inside a composer group, filling in the spring spec,
 * label and listener when the defaults bits ask for them. A vector converter for the color's space
 * is remembered and rebuilt only when that space changes, and the color is then passed on to
 * animateValue.
 */
package app

private val colorSpringSpec: SpringAnimSpec<ColorValue>
        = spring()

fun animateColor(
    color: ColorValue,
    animationSpec: AnimSpec<ColorValue>?,
    label: String?,
    finishedListener: ((ColorValue) -> Unit)?,
    composer: UiComposer,
    changed: Int,
    defaults: Int
): AnimState<ColorValue> {
    composer.startGroup(-451899108)
    // Bit 2 of defaults picks the shared spring spec, bit 4 a fixed label, and bit 8 drops the
    // listener.
    val spec = if ((defaults and 2) != 0) colorSpringSpec else animationSpec
    val animLabel = if ((defaults and 4) != 0) "ColorAnimation" else label
    val listener = if ((defaults and 8) != 0) null else finishedListener

    // converter is remembered per color space
    val colorSpace = color.colorSpace
    composer.startGroup(1157296644)
    val spaceChanged = composer.changed(colorSpace)
    var remembered = composer.rememberedValue()
    if (spaceChanged || remembered === UiComposer.Empty) {
        remembered = ColorValue.vectorConverter(color.colorSpace)
        composer.updateRememberedValue(remembered)
    }
    composer.endGroup()
    val converter = remembered as ValueConverter<ColorValue, *>

    val shifted = changed shl 6
    val state = animateValue(
        color,
        converter,
        spec,
        null,
        animLabel,
        listener,
        composer,
        (changed and 0xe) or 0x240 or (0xe000 and shifted) or (shifted and 0x70000),
        8
    )
    composer.endGroup()
    return state
}
