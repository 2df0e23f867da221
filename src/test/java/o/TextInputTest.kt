package o

import android.app.Activity
import android.content.DialogInterface
import app.InputTextLayout
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The main screen asks for a text with the text input dialog: the dialog shows the given value,
 * the user types a new one and confirms it, and the caller gets the typed text back as the
 * dialog's result.
 */
@RunWith(RobolectricTestRunner::class)
class TextInputTest {

    @Before
    fun setUp() = removeProjects()

    @Test
    fun typedTextIsReturnedToTheCaller() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        TextInputActivity.startForResult(main,
            TextInputActivity.DialogParams(4711).setTitle("Folder name").setPreValue("Old"))
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(4711, started.requestCode)

        val dialog = Robolectric.buildActivity(TextInputActivity::class.java, started.intent).setup().get()
        val field = dialog.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view_main)
        assertEquals("Old", field.text.toString())
        field.setText("  Huts of the north ")
        dialog.findViewById<BottomPanelView>(R.id.bottom_panel_core_dialog)
            .findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(dialog.isFinishing)
        val result = shadowOf(dialog)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Huts of the north", TextInputActivity.resultText(result.resultCode, result.resultIntent))
    }

    @Test
    fun typedNameAndPasswordAreReturnedToTheCaller() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        TextInputActivity.startForResult(main,
            TextInputActivity.DialogParams(4712).setTitle("Server").setPreValue("ftp.example.org")
                .setSupportNamePass(true))
        val started = shadowOf(main).nextStartedActivityForResult

        val dialog = Robolectric.buildActivity(TextInputActivity::class.java, started.intent).setup().get()
        val name = dialog.findViewById<InputTextLayout>(R.id.input_text_layout_name)
        val pass = dialog.findViewById<InputTextLayout>(R.id.input_text_layout_pass)
        assertEquals(View.VISIBLE, name.visibility)
        name.setText("walker")
        pass.editText().setText("s3cret")
        dialog.findViewById<BottomPanelView>(R.id.bottom_panel_core_dialog)
            .findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        val result = shadowOf(dialog)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("walker", result.resultIntent.getStringExtra("name"))
        assertEquals("s3cret", result.resultIntent.getStringExtra("pass"))
    }

    @After
    fun tearDown() = removeProjects()

    // the main screen leaves a project behind
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
