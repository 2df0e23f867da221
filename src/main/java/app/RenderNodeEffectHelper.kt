package app

import android.graphics.RenderNode
import o.setVoucherDetail

internal object RenderNodeEffectHelper {
    fun setRenderEffect(renderNode: RenderNode, value: setVoucherDetail?) {
        // A null value passes null, which clears any render effect on the node.
        renderNode.setRenderEffect(value?.write())
    }
}
