@file:JvmName("AnimateItemElement")

package o

/**
 * Empty space sized by [modifier] on which [onDraw] draws.
 *
 * @param modifier modifier defining size and placement of the area
 * @param onDraw drawing of the area content
 */
@Composable
fun DrawArea(
    modifier: Modifier,
    onDraw: DrawScope.() -> Unit
) {
    // Spacer has no content, so size comes only from modifier, and drawBehind supplies all
    // drawing.
    Spacer(modifier.drawBehind(onDraw))
}
