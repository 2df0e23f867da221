/*
 * Implements a drawing layer on top of one android.view.RenderNode owned by the instance. Most
 * property setters forward straight to the node. Bounds and clipToBounds are also mirrored in
 * fields, so width, height and that getter answer locally. record swaps a recording canvas into
 * the caller's canvas holder for the draw block and then puts the old one back. The first
 * construction replays every node accessor once, and any construction throws while initFailed is
 * set.
 */
package o

import android.graphics.Matrix
import android.view.RenderNode
import androidx.compose.ui.platform.AndroidComposeView

internal class RenderNodeLayer(private val ownerView: AndroidComposeView) : MacAddGeomControl {
    /**
     * One node per layer, created with the owning Compose view and used by every call below.
     */
    private val renderNode = RenderNode.create("Compose", ownerView)

    private var layerType =
        ComposeLayerHelper.instance.defaultType()

    override fun setScaleX(value: Float) {
        renderNode.setScaleX(value)
    }

    override fun setScaleY(value: Float) {
        renderNode.setScaleY(value)
    }

    override fun setTranslationX(value: Float) {
        renderNode.setTranslationX(value)
    }

    override fun setTranslationY(value: Float) {
        renderNode.setTranslationY(value)
    }

    override var elevation: Float
        get() = renderNode.elevation
        set(value) {
            renderNode.setElevation(value)
        }

    override fun setAmbientShadowColor(value: Int) {
        // Shadow colors are applied only on API 28 and later; earlier versions ignore the value.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            ShadowColorHelper.instance.setAmbientShadowColor(
                renderNode,
                value
            )
        }
    }

    override fun setSpotShadowColor(value: Int) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            ShadowColorHelper.instance.setSpotShadowColor(
                renderNode,
                value
            )
        }
    }

    override fun setRotationZ(value: Float) {
        renderNode.setRotation(value)
    }

    override fun setRotationX(value: Float) {
        renderNode.setRotationX(value)
    }

    override fun setRotationY(value: Float) {
        renderNode.setRotationY(value)
    }

    override fun setCameraDistance(value: Float) {
        // The distance is stored on the node with its sign flipped.
        renderNode.setCameraDistance(-value)
    }

    override fun setPivotX(value: Float) {
        renderNode.setPivotX(value)
    }

    override fun setPivotY(value: Float) {
        renderNode.setPivotY(value)
    }

    override var clipToOutline: Boolean
        get() = renderNode.clipToOutline
        set(value) {
            renderNode.setClipToOutline(value)
        }
    /**
     * Unlike the other flags, this one is kept in a field, so the getter returns the last value
     * set rather than querying the node.
     */
    override var clipToBounds: Boolean = false
        set(value) {
            field = value
            renderNode.setClipToBounds(value)
        }
    override var alpha: Float
        get() = renderNode.alpha
        set(value) {
            renderNode.setAlpha(value)
        }
    private var effect: LayerEffect? = null

    override fun setEffect(effect: LayerEffect?) {
        this.effect = effect
    }

    override fun updateLayerType(type: Int) {
        // A hardware type gives a hardware layer with overlapping rendering. A software type gives
        // no layer and no overlapping rendering. Any other type gives no layer, with overlapping
        // rendering.
        if (ComposeLayerHelper.matches(
                type,
                ComposeLayerHelper.instance.hardwareType()
            )
        ) {
            renderNode.setLayerType(android.view.View.LAYER_TYPE_HARDWARE)
            renderNode.setHasOverlappingRendering(true)
        } else if (ComposeLayerHelper.matches(
                type,
                ComposeLayerHelper.instance.softwareType()
            )
        ) {
            renderNode.setLayerType(android.view.View.LAYER_TYPE_NONE)
            renderNode.setHasOverlappingRendering(false)
        } else {
            renderNode.setLayerType(android.view.View.LAYER_TYPE_NONE)
            renderNode.setHasOverlappingRendering(true)
        }
        layerType = type
    }

    override val isValid: Boolean
        get() = renderNode.isValid

    override fun setOutline(outline: android.graphics.Outline) {
        renderNode.setOutline(outline)
    }
    /**
     * Bounds are mirrored here so width and height are computed locally; for left 10 and right 50,
     * width is 40.
     */
    override var left: Int = 0
    override var right: Int = 0
    override var top: Int = 0
    override var bottom: Int = 0
    override val width: Int
        get() = right - left
    override val height: Int
        get() = bottom - top

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        // The fields are updated even when the node reports false.
        return renderNode.setLeftTopRightBottom(left, top, right, bottom)
    }

    /**
     * Both edges move by the same offset, so width is unchanged.
     */
    override fun offsetLeftAndRight(offset: Int) {
        left += offset
        right += offset
        renderNode.offsetLeftAndRight(offset)
    }

    override fun offsetTopAndBottom(offset: Int) {
        top += offset
        bottom += offset
        renderNode.offsetTopAndBottom(offset)
    }

    /**
     * Records the block at the current width and height. The holder's canvas is swapped for the
     * recording canvas, and the previous canvas is put back before end, so the holder no longer
     * points at the recording canvas after the call.
     */
    override fun record(
        drawParams: DrawParams,
        payment: LayerPaint?,
        block: ComposeCanvas.() -> Unit
    ) {
        val canvas = renderNode.start(width, height)
        val previousCanvas = drawParams.canvasHolder.canvas
        drawParams.canvasHolder.canvas = canvas
        // The holder itself is cast, so it must be a ComposeCanvas.
        val composeCanvas = drawParams.canvasHolder as ComposeCanvas
        if (payment != null) {
            // Saving before applying the paint lets restore undo it after the block.
            composeCanvas.save()
            composeCanvas.applyLayerPaint(payment)
        }
        block.invoke(composeCanvas)
        if (payment != null) {
            composeCanvas.restore()
        }
        drawParams.canvasHolder.canvas = previousCanvas
        renderNode.end(canvas)
    }

    override fun setMatrix(matrix: Matrix) {
        // Copies the node's current transform into the passed matrix rather than setting it.
        renderNode.getMatrix(matrix)
    }

    /**
     * Only a DisplayListCanvas is accepted; any other canvas throws ClassCastException at the
     * cast.
     */
    override fun drawInto(canvas: android.graphics.Canvas) {
        (canvas as android.view.DisplayListCanvas).drawRenderNode(renderNode)
    }

    override fun setHasOverlappingRendering(hasOverlappingRendering: Boolean): Boolean {
        return renderNode.setHasOverlappingRendering(hasOverlappingRendering)
    }

    override fun discardDisplayList() {
        updateDisplayList()
    }

    private fun updateDisplayList() {
        // API 24 and later use one helper, and earlier versions use the other.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            RenderNodeApi24.instance.discardDisplayList(renderNode)
        } else {
            RenderNodeApi21.instance.discardDisplayList(renderNode)
        }
    }

    /**
     * Reads each shadow color and writes the same value back, on API 28 and later.
     */
    private fun copyShadowColors(renderNode: android.view.RenderNode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val ambientShadowColor = ShadowColorHelper.instance
                .getAmbientShadowColor(renderNode)
            ShadowColorHelper.instance.setAmbientShadowColor(
                renderNode,
                ambientShadowColor
            )

            val spotShadowColor = ShadowColorHelper.instance
                .getSpotShadowColor(renderNode)
            ShadowColorHelper.instance.setSpotShadowColor(
                renderNode,
                spotShadowColor
            )
        }
    }

    init {
        // Only the first instance per process runs this sequence. Each accessor writes back the
        // value just read, leaving the node unchanged except for clipToBounds false, zero bounds,
        // no layer type and a discarded display list.
        if (firstInstance) {
            renderNode.setScaleX(renderNode.scaleX)
            renderNode.setScaleY(renderNode.scaleY)
            renderNode.setTranslationX(renderNode.translationX)
            renderNode.setTranslationY(renderNode.translationY)
            renderNode.setElevation(renderNode.elevation)
            renderNode.setRotation(renderNode.rotation)
            renderNode.setRotationX(renderNode.rotationX)
            renderNode.setRotationY(renderNode.rotationY)
            renderNode.setCameraDistance(renderNode.cameraDistance)
            renderNode.setPivotX(renderNode.pivotX)
            renderNode.setPivotY(renderNode.pivotY)
            renderNode.setClipToOutline(renderNode.clipToOutline)
            renderNode.setClipToBounds(false)
            renderNode.setAlpha(renderNode.alpha)
            renderNode.isValid
            renderNode.setLeftTopRightBottom(0, 0, 0, 0)
            renderNode.offsetLeftAndRight(0)
            renderNode.offsetTopAndBottom(0)
            copyShadowColors(renderNode)
            updateDisplayList()
            renderNode.setLayerType(android.view.View.LAYER_TYPE_NONE)
            renderNode.setHasOverlappingRendering(renderNode.hasOverlappingRendering())
            firstInstance = false
        }
        // Checked on every construction, not only the first, and throws while the flag is set.
        if (initFailed) {
            throw NoClassDefFoundError()
        }
    }

    companion object {
        private var initFailed = false
        private var firstInstance = true
    }
}
