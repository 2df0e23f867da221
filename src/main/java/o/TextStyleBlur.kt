/*
 * Blurs content equally on both axes; zero blur returns the modifier unchanged and adds no layer.
 */
package o

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.graphicsLayer

fun Modifier.withBlur(blur: Float): Modifier =
    if (blur != 0.0f) 
        graphicsLayer(renderEffect = BlurEffect(blur, blur))
    else 
        this
