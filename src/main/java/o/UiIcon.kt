package o

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

/**
 * An icon of a drawable: [Tinted] in the colour of its place, [Original] in its own colours.
 */
sealed class UiIcon(@DrawableRes val resId: Int) {

    class Tinted(@DrawableRes resId: Int) : UiIcon(resId)

    class Original(@DrawableRes resId: Int) : UiIcon(resId)

    @Composable
    fun draw() {
        val context = LocalContext.current
        // any drawable (shapes too), drawn from a bitmap of it; 24 dp when it has no own size
        val painter = remember(resId) {
            val drawable = ContextCompat.getDrawable(context, resId)!!
            val size = (24 * context.resources.displayMetrics.density).toInt()
            val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: size
            val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: size
            BitmapPainter(drawable.toBitmap(width, height).asImageBitmap())
        }
        if (this is Tinted) {
            Icon(painter, null, Modifier.size(24.dp))
        } else {
            Icon(painter, null, Modifier.size(24.dp), tint = Color.Unspecified)
        }
    }
}
