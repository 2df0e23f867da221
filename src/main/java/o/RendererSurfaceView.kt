package o

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import app.Logger4

/**
 * View for OpenGL ES rendering.
 */
class RendererSurfaceView(context: Context) : GLSurfaceView(context) {

    /**
     * Parent renderer for this view.
     */
    private var glRenderer: BaseGlRenderer? = null

    /**
     * Flag informing if renderer was set or not.
     */
    private var rendererSet = false

    /**
     * Current version of EGL.
     */
    private var eglVersion = EglVersion.V11

    /**
     * Helper method to retrieve renderer instance.
     *
     * @return specific OpenGL ES renderer, or null if not set yet
     */
    fun getRenderer(): BaseGlRenderer? {
        return glRenderer
    }

    override fun setRenderer(renderer: Renderer) {
        // Blocked so the EGL client version is always set before a renderer, through the
        // two-argument overload.
        throw UnsupportedOperationException("Setup of renderer not possible by this method")
    }

    /**
     * Enhanced method to setup renderer and also automatically fix EGL context.
     *
     * @param renderer renderer instance
     * @param version required version of EGL
     */
    fun setRenderer(renderer: Renderer, version: EglVersion) {
        Logger4.d("setRenderer($renderer, $version)")
        eglVersion = version

        // get required client version
        when (version) {
            // V11 maps to client version 1; every other version maps to 2. GLSurfaceView requires
            // this call before setRenderer.
            EglVersion.V11 ->
                setEGLContextClientVersion(1)

            else ->
                setEGLContextClientVersion(2)
        }

        // now set renderer
        super.setRenderer(renderer)
        // Only BaseGlRenderer subclasses are accepted, because onSurfaceDestroyed, onTouchEvent and setRenderMode
        // are called on them.
        if (renderer !is BaseGlRenderer) {
            throw IllegalArgumentException("Invalid type of renderer")
        }
        glRenderer = renderer
        glRenderer!!.setRenderMode(eglVersion)

        // other setup
        renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        // Guards the non-null uses of glRenderer in detach and touch handling.
        rendererSet = true
    }

    /**
     * Called when the view is detached from a window. At this point it no
     * longer has a surface for drawing.
     *
     * @see #onAttachedToWindow()
     */
    override fun onDetachedFromWindow() {
        Logger4.d("onDetachedFromWindow()")
        super.onDetachedFromWindow()

        // release renderer
        if (rendererSet) {
            // Release happens only when a renderer was set; otherwise glRenderer is null.
            glRenderer!!.onSurfaceDestroyed()
        }
    }

    /**
     * Implement to handle touch screen motion events.
     *
     * @param event The motion event.
     * @return `true` if the event was handled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (rendererSet) {
            if (glRenderer!!.onTouchEvent(event)) {
                // With RENDERMODE_WHEN_DIRTY nothing redraws on its own, so a handled touch must
                // request a frame.
                requestRender()
                return true
            }
        }
        // Touches the renderer did not handle go to the default view handling.
        return super.onTouchEvent(event)
    }

    /**
     * List of supported EGL versions.
     */
    @Suppress("unused")
    enum class EglVersion {
        V11,
        V2
    }

}
