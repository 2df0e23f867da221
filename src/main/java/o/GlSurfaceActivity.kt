/*
 * Shows a map drawn by OpenGL ES 2 as the activity's whole content, and forwards resume and pause
 * to the view so rendering follows the activity lifecycle.
 */
package o

import android.os.Bundle

class GlSurfaceActivity : BaseActivity() {

    private var surfaceView: RendererSurfaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // create OpenGL surface (Surface View)
        surfaceView = RendererSurfaceView(this)
        // Uses the two-argument overload, since the one-argument setRenderer throws.
        surfaceView!!.setRenderer(
                MapRenderer(this, MapContent.current()),
                RendererSurfaceView.EglVersion.V2
        )
        setContentView(surfaceView)
    }

    override fun onResume() {
        super.onResume()
        surfaceView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        surfaceView!!.onPause()
    }
}
