/*
 * Converts a Compose RenderEffect to the platform type and sets it on a RenderNode, passing null
 * through.
 */
package app

import android.graphics.RenderNode
import androidx.compose.ui.graphics.RenderEffect

internal object RenderNodeEffectHelper {
    fun setRenderEffect(renderNode: RenderNode, value: RenderEffect?) {
        renderNode.setRenderEffect(value?.asAndroidRenderEffect())
    }
}
