/*
 * Implements a drawing layer on an android.graphics.RenderNode, which needs API 29. Bounds,
 * transforms, shadows, clipping and alpha go straight to the node, so the node is the only store
 * for them; compositingStrategy and renderEffect also keep their own field. Drawing records the
 * caller's block into the node's display list, and drawInto replays that list onto another canvas.
 */
package o

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.RenderNode
import android.os.Build
import androidx.compose.ui.platform.AndroidComposeView

internal class RenderNodeLayer(private val ownerView: AndroidComposeView) : LayerControl {
    /**
     * One node per layer; its name, "Compose", serves only for debugging.
     */
    private val renderNode = RenderNode("Compose")

    override val left: Int
        get() = renderNode.left

    override val top: Int
        get() = renderNode.top

    override val right: Int
        get() = renderNode.right

    override val bottom: Int
        get() = renderNode.bottom

    override val width: Int
        get() = renderNode.width

    override val height: Int
        get() = renderNode.height

    override var elevation: Float
        get() = renderNode.elevation
        set(value) {
            renderNode.setElevation(value)
        }

    override var alpha: Float
        get() = renderNode.alpha
        set(value) {
            renderNode.setAlpha(value)
        }

    /**
     * Clipping to the outline uses the shape last passed to setOutline.
     */
    override var clipToOutline: Boolean
        get() = renderNode.clipToOutline
        set(value) {
            renderNode.setClipToOutline(value)
        }

    override var clipToBounds: Boolean
        get() = renderNode.clipToBounds
        set(value) {
            renderNode.setClipToBounds(value)
        }

    override fun setScaleX(scaleX: Float) {
        renderNode.setScaleX(scaleX)
    }

    override fun setScaleY(scaleY: Float) {
        renderNode.setScaleY(scaleY)
    }

    override fun setTranslationX(translationX: Float) {
        renderNode.setTranslationX(translationX)
    }

    override fun setTranslationY(translationY: Float) {
        renderNode.setTranslationY(translationY)
    }

    override fun setAmbientShadowColor(value: Int) {
        renderNode.setAmbientShadowColor(value)
    }

    override fun setSpotShadowColor(value: Int) {
        renderNode.setSpotShadowColor(value)
    }

    override fun setRotationZ(rotationZ: Float) {
        renderNode.setRotationZ(rotationZ)
    }

    override fun setRotationX(rotationX: Float) {
        renderNode.setRotationX(rotationX)
    }

    override fun setRotationY(rotationY: Float) {
        renderNode.setRotationY(rotationY)
    }

    override fun setCameraDistance(cameraDistance: Float) {
        renderNode.setCameraDistance(cameraDistance)
    }

    /**
     * The pivots are the centre point for scaling and rotation.
     */
    override fun setPivotX(pivotX: Float) {
        renderNode.setPivotX(pivotX)
    }

    override fun setPivotY(pivotY: Float) {
        renderNode.setPivotY(pivotY)
    }

    override fun setOutline(outline: Outline) {
        renderNode.setOutline(outline)
    }

    /**
     * Returns the node's report of whether the bounds changed, so setting 0, 0, 100, 50 twice
     * gives true and then false.
     */
    override fun setPosition(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ): Boolean = renderNode.setPosition(left, top, right, bottom)

    /**
     * Moves both edges by the same amount, keeping the width: an offset of 10 turns 0..100 into
     * 10..110.
     */
    override fun offsetLeftAndRight(offset: Int) {
        renderNode.offsetLeftAndRight(offset)
    }

    override fun offsetTopAndBottom(offset: Int) {
        renderNode.offsetTopAndBottom(offset)
    }

    override fun draw(
        canvasHolder: CanvasHolder,
        parentLayer: ParentLayer?,
        drawBlock: (DrawScope) -> Unit
    ) {
        // Point the holder's canvas at the render node while recording, then restore it.
        val canvas = renderNode.beginRecording() as Canvas
        // The holder's current canvas is saved so it can be put back after recording, leaving the
        // shared holder as it was.
        val prevCanvas = canvasHolder.drawScope.canvas
        canvasHolder.drawScope.canvas = canvas

        val drawScope = canvasHolder.drawScope
        // With a parent layer, the block draws inside a layer clipped to it, and that layer ends
        // right after the block.
        parentLayer?.let {
            drawScope.beginLayer()
            drawScope.clipTo(it)
        }
        drawBlock(drawScope)
        parentLayer?.let {
            drawScope.endLayer()
        }
        // The holder's canvas is restored before endRecording, after which the recording canvas
        // must not be used.
        canvasHolder.drawScope.canvas = prevCanvas
        renderNode.endRecording()
    }

    override var compositingStrategy = CompositingStrategy.Auto
        set(value) {
            val node = renderNode
            when {
                // Offscreen forces a compositing layer, so alpha and effects apply to the
                // flattened content.
                CompositingStrategy.matches(value, CompositingStrategy.Offscreen) -> {
                    node.setUseCompositingLayer(true, null)
                    node.setHasOverlappingRendering(true)
                }
                // ModulateAlpha uses no layer and marks no overlap, so alpha is applied to each
                // draw call separately.
                CompositingStrategy.matches(value, CompositingStrategy.ModulateAlpha) -> {
                    node.setUseCompositingLayer(false, null)
                    node.setHasOverlappingRendering(false)
                }
                else -> {
                    // Any other value, Auto included, drops the forced layer but keeps overlapping
                    // rendering, which lets the platform use a layer when alpha needs one.
                    node.setUseCompositingLayer(false, null)
                    node.setHasOverlappingRendering(true)
                }
            }
            // The value is stored only after the node is updated, so the getter reports the last
            // strategy applied.
            field = value
        }

    /**
     * Fills matrix with the node's current transform, built from scale, rotation, translation and
     * pivot.
     */
    override fun getMatrix(matrix: Matrix) {
        renderNode.getMatrix(matrix)
    }

    /**
     * Replays the node's recorded display list, with its position, transform and alpha, onto the
     * given canvas.
     */
    override fun drawInto(canvas: Canvas) {
        canvas.drawRenderNode(renderNode)
    }

    override fun setHasOverlappingRendering(hasOverlappingRendering: Boolean) =
        renderNode.setHasOverlappingRendering(hasOverlappingRendering)

    /**
     * Drops the recorded commands; hasDisplayList then reports false until draw records again.
     */
    override fun discardDisplayList() {
        renderNode.discardDisplayList()
    }

    override fun hasDisplayList(): Boolean = renderNode.hasDisplayList()

    override var renderEffect: RenderEffectSpec? = null
        set(value) {
            field = value
            // The value is stored on every API level but reaches the node only from API 31, where
            // render effects exist.
            if (Build.VERSION.SDK_INT >= 31) {
                Api31Helper.setRenderEffect(renderNode, value)
            }
        }
}
