/*
 * Describes a layer by geometry type and kind, and renders it with a completion callback.
 */
package o

interface GeometryLayer {
    fun geometryType(): Geometry.Type

    fun writeAbortedException(): o.WriteAbortedException

    fun layerKind(): LayerSettings.Kind

    fun render(target: RenderTarget, options: RenderOptions, data: Any?, onComplete: () -> Unit)

    fun ioException(): o.IOException
}
