package o

import androidx.preference.PreferenceManager
import com.dradenia.locus.core.R
import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The distance at which a guided point counts as passed takes only values above 5 metres. */
@RunWith(RobolectricTestRunner::class)
class HwprefsGuidingPointDistanceTest {

    @Test
    fun distanceOfFiveOrLessIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        AppHolder.application = app
        val screen = PreferenceManager(app).createPreferenceScreen(app)
        val view = GuidingPointDistancePreference(R.string.pref_guidance_set_passed, 0)
            .createPreference(app, screen)

        assertFalse(view.callChangeListener("5"))
        assertEquals("100", GuidingPointDistancePreference(R.string.pref_guidance_set_passed, 0).resolveValue())

        assertTrue(view.callChangeListener("30"))
        assertEquals("30", GuidingPointDistancePreference(R.string.pref_guidance_set_passed, 0).resolveValue())
    }
}
