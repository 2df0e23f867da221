/*
 * Adds Modifier extensions that attach a graphics layer to the content. One overload takes
 * explicit property values and wraps them in a GraphicsLayerElement. Another takes a block that
 * sets properties on a GraphicsLayerScope, through a BlockGraphicsLayerElement. A third adds the
 * all-defaults layer only when FeatureFlags allows it, and otherwise returns the receiver
 * unchanged.
 */
@file:JvmName("PendingPurchasesResponse")

package o

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlockGraphicsLayerElement
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.DefaultShadowColor
import androidx.compose.ui.graphics.GraphicsLayerElement
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin

/**
 * Applies a graphics layer with the given properties to the content.
 */
fun Modifier.graphicsLayer(
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    alpha: Float = 1f,
    translationX: Float = 0f,
    translationY: Float = 0f,
    shadowElevation: Float = 0f,
    rotationX: Float = 0f,
    rotationY: Float = 0f,
    rotationZ: Float = 0f,
    cameraDistance: Float = 8f,
    transformOrigin: TransformOrigin = TransformOrigin.Center,
    shape: Shape = RectangleShape,
    clip: Boolean = false,
    renderEffect: RenderEffect? = null,
    ambientShadowColor: Color = DefaultShadowColor,
    spotShadowColor: Color = DefaultShadowColor,
    compositingStrategy: CompositingStrategy = CompositingStrategy.Auto
) = this then
    /**
     * Arguments are passed by position in parameter order, so reordering them would silently swap
     * the many same-typed Float values.
     */
    GraphicsLayerElement(
        scaleX,
        scaleY,
        alpha,
        translationX,
        translationY,
        shadowElevation,
        rotationX,
        rotationY,
        rotationZ,
        cameraDistance,
        transformOrigin,
        shape,
        clip,
        renderEffect,
        ambientShadowColor,
        spotShadowColor,
        compositingStrategy
    )

fun Modifier.graphicsLayer(
    block: GraphicsLayerScope.() -> Unit
) = this then BlockGraphicsLayerElement(block)

/** Adds a default graphics layer only when the flag is enabled. */
fun Modifier.graphicsLayerIfEnabled() =
    if (FeatureFlags.isGraphicsLayerEnabled()) {
        // With no arguments, this resolves to the first overload, because all its parameters have
        // defaults and the other overload needs a block. The result is a neutral layer: scale 1,
        // alpha 1, no translation or rotation, camera distance 8, rectangle shape and no clipping.
        this.then(Modifier.graphicsLayer())
    } else this
