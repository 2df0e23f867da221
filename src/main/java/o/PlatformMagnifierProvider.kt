/*
 * Adapts android.widget.Magnifier to MagnifierInterface: create wraps a new platform Magnifier for
 * the view in PlatformMagnifier, which forwards update, show and dismiss and reports its size
 * packed into a Long.
 */
package o

import android.view.View
import android.widget.Magnifier

/** An actual Magnifier implementation backed by [android.widget.Magnifier]. */
object PlatformMagnifierProvider : MagnifierProvider {
    override val isSupported: Boolean
        get() = SUPPORTED

    override fun create(
        view: View,
        useTextDefault: Boolean,
        size: Long,
        cornerRadius: Float,
        elevation: Float,
        clippingEnabled: Boolean,
        style: MagnifierStyle,
        initialZoom: Float,
    ): MagnifierInterface = createMagnifier(
        view = view,
        useTextDefault = useTextDefault,
        size = size,
        cornerRadius = cornerRadius,
        elevation = elevation,
        clippingEnabled = clippingEnabled,
        style = style,
        initialZoom = initialZoom,
    )

    /**
     * Fixed at false, so isSupported reports false regardless of device or view.
     */
    private val SUPPORTED: Boolean = false

    /**
     * Of its arguments, only view reaches the Magnifier constructor.
     */
    fun createMagnifier(
        view: View,
        useTextDefault: Boolean,
        size: Long,
        cornerRadius: Float,
        elevation: Float,
        clippingEnabled: Boolean,
        style: MagnifierStyle,
        initialZoom: Float,
    ) = PlatformMagnifier(
        magnifier = Magnifier(
            view,
        ),
    )

    class PlatformMagnifier(
        val magnifier: Magnifier,
    ) : MagnifierInterface {
        override fun getSize(): Long {
            // Combines the platform width and height into one Long through SizeCodec, the packed
            // form MagnifierInterface returns.
            return SizeCodec.pack(
                width = magnifier.width,
                height = magnifier.height,
            )
        }

        override fun update() {
            magnifier.update()
        }

        // Unpacks x and y of sourceCenter through PointCodec for the platform call;
        // magnifierCenter and zoom are not passed on.
        override fun show(sourceCenter: Long, magnifierCenter: Long, zoom: Float) {
            magnifier.show(
                PointCodec.x(packed = sourceCenter),
                PointCodec.y(packed = sourceCenter),
            )
        }

        override fun dismiss() {
            magnifier.dismiss()
        }
    }
}
