package o

import android.content.Context
import android.content.DialogInterface
import android.os.Vibrator
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGnssFixLost
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGuidancePoint
import common.DistanceEditText
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The lost-GNSS-fix notification dialog, opened from the main screen as a preference opens it:
 * switched on with vibration and a repeat, its values are stored when it closes and read back by a
 * new instance, and a lost fix then vibrates the stored pattern.
 */
@RunWith(RobolectricTestRunner::class)
class NotifySettingsTest {

    @Test
    fun fixLostNotificationStoredAndVibrates() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val pref = PrefNotifyGnssFixLost()
        assertFalse(pref.enabled)

        val dialog = pref.dialogFor(main) as PrefDialogUi<*>
        dialog.bind(pref, null)
        dialog.show(main.supportFragmentManager, pref.key)
        ShadowLooper.idleMainLooper()

        val d = dialog.requireDialog() as CustomDialog
        d.findViewById<CompoundButton>(R.id.switch_on_off)!!.performClick()
        d.findViewById<Spinner>(R.id.spinner_sound_source)!!.setSelection(0)
        d.findViewById<Spinner>(R.id.spinner_vibrate_source)!!.setSelection(1)
        d.findViewById<CheckBox>(R.id.checkbox_repeat_notify)!!.isChecked = true
        d.findViewById<EditText>(R.id.edit_text_repeat_notify)!!.setText("30")
        d.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(AppSettings.getBoolean("KEY_B_GPS_NOTIFY_FIX_LOST_ENABLED", false))
        val stored = PrefNotifyGnssFixLost()
        assertTrue(stored.enabled)
        assertEquals(30, stored.repeatSec)
        assertEquals(1, stored.soundSettings.vibrateSource)

        GpsFixTimer.getInstance().onFixLost()
        val vibrator = shadowOf(main.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        assertTrue(vibrator.isVibrating)
    }

    @Test
    fun guidancePointDistanceStored() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val pref = PrefNotifyGuidancePoint()
        val dialog = pref.dialogFor(main) as PrefDialogUi<*>
        dialog.bind(pref, null)
        dialog.show(main.supportFragmentManager, pref.key)
        ShadowLooper.idleMainLooper()

        val d = dialog.requireDialog() as CustomDialog
        d.findViewById<RadioButton>(R.id.radio_button_sound_increasing)!!.performClick()
        d.findViewById<DistanceEditText>(R.id.edit_text_distance)!!.editText.setText("120")
        d.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()

        val stored = PrefNotifyGuidancePoint()
        assertEquals(120f, stored.notifyDistance, 0.01f)
        assertEquals(1, stored.notifyType)
    }

    @After
    fun tearDown() {
        GpsFixTimer.release()
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("GPS_FIX_LOST") || k.contains("GPS_NOTIFY_FIX_LOST") || k.contains("GPS_SOUND_LOST_FIX") ||
                    k.contains("GUIDING_WPT") || k.contains("GUIDING_PT_NOTIFY")) remove(k)
            }
        }.commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
