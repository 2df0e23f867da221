package o

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.AutoCompleteTextView
import android.widget.Button
import com.dradenia.locus.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * What the text input dialog (o/TextInputActivity.kt) returns on OK: no empty text unless the
 * caller allows it (then the trimmed, possibly empty text); back cancels with no text.
 */
@RunWith(RobolectricTestRunner::class)
class TextInputRulesTest {

    private fun open(params: TextInputActivity.DialogParams): TextInputActivity {
        val intent = TextInputActivity.createIntent(RuntimeEnvironment.getApplication(), params)
        return Robolectric.buildActivity(TextInputActivity::class.java, intent).setup().get()
    }

    private fun typeAndConfirm(dialog: TextInputActivity, text: String) {
        dialog.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view_main).setText(text)
        dialog.findViewById<BottomPanelView>(R.id.bottom_panel_core_dialog)
            .findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun emptyTextIsRefusedUnlessAllowed() {
        val strict = open(TextInputActivity.DialogParams(1).setPreValue("Old"))
        typeAndConfirm(strict, "   ")
        assertFalse(strict.isFinishing)
        assertNull(shadowOf(strict).resultIntent)

        val lenient = open(TextInputActivity.DialogParams(2).setPreValue("Old").setAllowEmptyReturn(true))
        typeAndConfirm(lenient, "   ")
        assertTrue(lenient.isFinishing)
        val result = shadowOf(lenient)
        assertEquals("", TextInputActivity.resultText(result.resultCode, result.resultIntent))
    }

    @Test
    fun backCancelsWithoutText() {
        val dialog = open(TextInputActivity.DialogParams(4).setPreValue("Kept"))
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))

        assertTrue(dialog.isFinishing)
        val result = shadowOf(dialog)
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        assertNull(TextInputActivity.resultText(result.resultCode, result.resultIntent))
    }
}
