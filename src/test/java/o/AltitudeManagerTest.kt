package o

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.activities.AltitudeManagerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The altitude manager: opened from the main screen (as its settings item opens it) on the offset
 * tab the user had open last; a manual altitude offset entered there and saved is the offset
 * AltitudeCalculator gives to locations.
 */
@RunWith(RobolectricTestRunner::class)
class AltitudeManagerTest {

    private val keys = listOf("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID", AltCorrectionManualPreference.key,
            AltCorrectionTypePreference.key, altitudeCorrectionEnabled.key,
            AppSettings.correctionAlsoBtGps.key, "KEY_F_SENSORS_PRESSURE_ALTITUDE_VALUE",
            AltitudeSettings.customPressure.key)

    @After
    fun removeStoredSettings() {
        keys.forEach { AppSettings.remove(it) }
    }

    @Test
    fun manualOffsetSavedOnTheOffsetTabIsTheAltitudeCorrection() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        AppSettings.setValue("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID", 1L)
        altitudeCorrectionEnabled.setValue(true)
        AltCorrectionTypePreference.setValue(0)

        AltitudeManagerActivity.start(main)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(AltitudeManagerActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(AltitudeManagerActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = screen.findViewById<TabPager>(R.id.view_pager)
        assertEquals(1, pager.currentItem)

        screen.findViewById<EditText>(R.id.edit_text_manual).setText("25")
        screen.findViewById<ButtonPanel>(R.id.panel_buttons)
                .buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(screen.isFinishing)
        assertEquals(25f, AltCorrectionManualPreference.getValue(), 0.001f)
        assertEquals(25.0, AltitudeCalculator.calculate(TrackPoint(50.0, 14.0)), 0.001)
    }

    @Test
    fun seaLevelPressureCalibratedEarlierIsKeptWhenSavingWithoutCalibrating() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        AppSettings.setValue("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID", 1L)
        AltitudeSettings.customPressure.setValue(1013.25f)

        AltitudeManagerActivity.start(main)
        val screen = Robolectric.buildActivity(AltitudeManagerActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<ButtonPanel>(R.id.panel_buttons)
                .buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(screen.isFinishing)
        assertEquals(1013.25f, AltitudeSettings.customPressure.getValue(), 0.001f)
    }
}
