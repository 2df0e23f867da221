package o

import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog
import common.SettingsLauncher
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The icon of new points, settings → Maps → Advanced features → Points on the map: the "default
 * icon" row opens the icon chooser on the user's icon pack (a one-icon pack in the app's icons
 * folder), the tapped icon is stored under its pack name and read back as the default icon.
 */
@RunWith(RobolectricTestRunner::class)
class PointDefaultIconSettingTest {

    private var pack: File? = null

    @Test
    fun iconPickedFromAPackBecomesTheDefaultIconOfPoints() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        pack = File(AppInfo.root + "icons/pins.zip").also { writePack(it) }
        // the chooser opens on the pack last used: core icons, Garmin, the header, then the pack
        AppSettings.get().setValue("KEY_I_LAST_ICONS_POI", 3)

        SettingsLauncher.openSettings(main, 233)
        val settings = Robolectric.buildActivity(SettingsScreen::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        page.findPreference<Preference>("KEY_S_POINT_DEFAULT_ICON")!!.performClick()
        ShadowLooper.idleMainLooper()

        val chooser = settings.supportFragmentManager.findFragmentByTag(ChooseIconDialog.FRAGMENT_TAG) as ChooseIconDialog
        val dialog: Dialog = chooser.dialog!!
        val grid = dialog.findViewById<RecyclerView>(R.id.recycler_view_icons)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 1080, grid.measuredHeight)
        assertEquals(1, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("file:pins.zip:pin.png", AppSettings.get().getString("KEY_S_POINT_DEFAULT_ICON", ""))
        assertEquals("file:pins.zip:pin.png", PrefsRegistry.pointDefaultIcon.readValue())
        assertNotNull(IconLoader.loadBitmap(PrefsRegistry.pointDefaultIcon.readValue()))
    }

    private fun writePack(file: File) {
        file.parentFile!!.mkdirs()
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFD32F2F.toInt()) }
            .compress(Bitmap.CompressFormat.PNG, 100, png)
        ZipOutputStream(file.outputStream()).use {
            it.putNextEntry(ZipEntry("pin.png"))
            it.write(png.toByteArray())
            it.closeEntry()
        }
    }

    @After
    fun tearDown() {
        pack?.delete()
        AppSettings.get().remove("KEY_I_LAST_ICONS_POI")
        AppSettings.get().remove("KEY_S_POINT_DEFAULT_ICON")
    }
}
