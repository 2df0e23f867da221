package o

import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The 3D sky plot of the GNSS screen's satellites page (SatellitesFragment with the GPS setting
 * "3D sky plot" on): the page shows a GL surface whose renderer is the first commit's
 * SkyplotRenderer; the frames the GL thread draws (called here as it calls them, Robolectric has no
 * GL context) build the sky and the Earth from their textures and one satellite model, with its
 * number label, per satellite handed on by the page. The satellites are placed where the ray from
 * the observer meets their orbit sphere (Geometry3D.intersect).
 */
@RunWith(RobolectricTestRunner::class)
class GnssSkyplot3dTest {

    @Test
    fun satellitesPageDrawsSkyplotIn3d() {
        AppSettings[ResourceUtils.getString(R.string.KEY_B_GPS_SKYPLOT_3D_MODE)] = true
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val page = SatellitesFragment()
        // the page's resume switches the GNSS source on, which stops at a hidden class lookup
        runCatching {
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, page, "satellites")
                .commitNow()
        }

        val container = page.requireView().findViewById<android.view.ViewGroup>(R.id.linear_layout_3d_container)
        val surface = container.getChildAt(0) as RendererSurfaceView
        val renderer = surface.getRenderer() as SkyplotRenderer

        // the page hands its satellites on as it does on each GNSS status
        renderer.setSatellites(arrayListOf(
            GnssSatellite(5).apply { azimuth = 120f; elevation = 45f },
            GnssSatellite(12).apply { azimuth = 300f; elevation = 10f }))
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 480, 480)
        renderer.onDrawFrame(null)

        val textures = TextureCache.getInstance()
        assertTrue(textures.indexOf("textureSky") >= 0 && textures.indexOf("textureEarth") >= 0)
        assertTrue(textures.indexOf("satellite_prn_5") >= 0 && textures.indexOf("satellite_prn_12") >= 0)
        assertEquals(1L, renderer.frameCount)
        page.onStop2()
    }

    @Test
    fun satelliteLiesWhereRayMeetsOrbit() {
        // a ray through the sphere meets it twice, the point farther along the ray first
        val points = Geometry3D.intersect(Vector3(0f, 0f, -5f), Vector3(0f, 0f, 5f), Vector3(), 1f)
        assertEquals(2, points.size)
        assertEquals(1f, points[0].z, 1e-5f)
        assertEquals(-1f, points[1].z, 1e-5f)
        // a ray that passes by gives none: the satellite is hidden
        assertEquals(0, Geometry3D.intersect(Vector3(2f, 0f, -5f), Vector3(2f, 0f, 5f), Vector3(), 1f).size)
    }
}
