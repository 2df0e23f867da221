package com.dradenia.locus.gis.features.rateUs

import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.dradenia.locus.core.gis.R
import o.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The rate-us prompt: its positive answer opens the application's page in the store and closes
 * the prompt.
 */
@RunWith(RobolectricTestRunner::class)
class RateUsDialogTest {

    @Test
    fun positiveAnswerOpensStorePage() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val prompt = RateUsDialog()
        prompt.show(activity.supportFragmentManager, "DIALOG_TAG_RATE_US")
        shadowOf(Looper.getMainLooper()).idle()

        prompt.requireDialog().findViewById<Button>(R.id.button_rate_us_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://play.google.com/store/apps/details?id=" + app.packageName, started.dataString)
        assertFalse(prompt.isAdded)
    }
}
