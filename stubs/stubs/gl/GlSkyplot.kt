// Stand-in for the app's OpenGL scene engine as the GNSS screen's 3D sky plot uses it: the base of
// its renderers (o.BaseGlRenderer, with o.GlSprite) and the 3D sky plot renderer (o.SkyplotRenderer,
// with o.SatelliteRenderer). Those files stay out: they are written on scene classes that exist
// nowhere in this source (LayoutOwner, Mesh, Vector3, CameraController, TextGlyphAtlas, Texture,
// GlDrawer). This renderer draws no scene: each frame is cleared to black, the satellites it is
// given are kept but not drawn, and it handles no touch.
package stubs.gl

import android.content.Context
import android.opengl.GLES10
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import o.GnssSatellite
import o.RendererSurfaceView

/** Base of the renderers that a [RendererSurfaceView] accepts. */
abstract class BaseGlRenderer(val context: Context) : GLSurfaceView.Renderer {

    var renderMode: RendererSurfaceView.EglVersion = RendererSurfaceView.EglVersion.V11
        private set

    /** The EGL version the surface was set up for. */
    fun setRenderMode(mode: RendererSurfaceView.EglVersion) {
        renderMode = mode
    }

    /** The surface is gone: nothing to release here. */
    open fun onSurfaceDestroyed() {}

    /** @return true when the renderer handled [event] */
    abstract fun onTouchEvent(event: MotionEvent): Boolean

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {}

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {}

    override fun onDrawFrame(gl: GL10?) {
        GLES10.glClearColor(0f, 0f, 0f, 1f)
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT)
    }
}

/** The 3D sky plot renderer: see the top of this file. */
class SkyplotRenderer(context: Context) : BaseGlRenderer(context) {

    @Volatile
    var satellites: List<GnssSatellite> = emptyList()
        private set

    fun setSatellites(list: ArrayList<GnssSatellite>) {
        satellites = list
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
