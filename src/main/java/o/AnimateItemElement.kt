@file:JvmName("AnimateItemElement")

package o

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.DrawScope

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
