/*
 * Keeps a clip path with a layer and an overlay drawn against it. update() rebuilds the path and
 * creates or resizes both shapes. draw() paints them at an offset.
 */
package o

import android.graphics.Canvas
import android.graphics.Path

/**
 * Clip path representation.
 */
class PathClip(private var params: ShapeParams) {

    // A Path representation of clipped area
    private var path = Path()
    private var layer: ShapeLayer? = null
    private var overlay: ShapeOverlay? = null

    fun setParams(params: ShapeParams) {
        this.params = params
    }

    /**
     * Must run before draw(). Until then the layer and overlay are null and nothing is painted.
     */
    fun update(anchor: Anchor, zoom: Float) {
        // update path
        path = pathAt(PathFactory.instance.create(zoom, anchor))

        // update layer
        if (layer != null) {
            // Later calls reuse the existing layer and only resize it from the current params.
            layer!!.setSize(params.layerStyle())
        } else {
            layer = ShapeLayer(params.layerStyle())
        }

        if (overlay != null) {
            overlay!!.setSize(params.overlayStyle())
        } else {
            overlay = ShapeOverlay(params.overlayStyle())
        }
        layer?.setAnchor(anchor)
    }

    fun draw(canvas: Canvas, x: Float, y: Float) {
        // draw overlay clipped by the path
        canvas.save()
        canvas.translate(x, y)
        // The overlay is limited to the path area. restore() keeps the translation and clip from
        // reaching the layer drawing.
        canvas.clipPath(path)
        overlay?.draw(canvas)
        canvas.restore()

        // draw layer
        canvas.save()
        canvas.translate(x, y)
        layer?.draw(canvas, path)
        canvas.restore()
    }

    /**
     * Casts the builder's result to Path, so any other result type throws ClassCastException.
     */
    fun pathAt(z: Float): Path = params.geometry().pathBuilder().invoke(z) as Path
}
