package com.dradenia.locus.gis.features.rateUs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.MainMenuFragment
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rate-us prompt from the main screen's side menu (its rate row): its positive answer opens
 * the application's page in the store and closes the prompt.
 */
@RunWith(RobolectricTestRunner::class)
class RateUsDialogTest {

    private var prompt: RateUsDialog? = null

    @Test
    fun positiveAnswerOpensStorePage() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        collect(activity.findViewById<Toolbar>(R.id.toolbar_top)) { it is ImageButton }.first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.supportFragmentManager.findFragmentById(R.id.main_content) as MainMenuFragment
        collect(menu.requireView()) { it is TextView && it.text.toString() == activity.getString(R.string.rate_it) }
            .first().let { v -> generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() } }
            .performClick()
        shadowOf(Looper.getMainLooper()).idle()
        prompt = activity.supportFragmentManager.findFragmentByTag("DIALOG_TAG_RATE_US") as RateUsDialog

        prompt!!.requireDialog().findViewById<Button>(R.id.button_rate_us_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity.application).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.packageName, started.dataString)
        assertFalse(prompt!!.isAdded)
    }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }

    @After
    fun tearDown() {
        prompt?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        shadowOf(Looper.getMainLooper()).idle()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
