package o

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.dradenia.android.library.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * ViewHelper's views: a view not yet measured is drawn at its own size by
 * renderViewToBitmap(view, roundRect), and the message view (createMessageView, default mask)
 * makes an email in its text a link that can be tapped.
 */
@RunWith(RobolectricTestRunner::class)
class ViewHelperRulesTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun unmeasuredViewIsDrawnAtItsOwnSize() {
        val view = View(context).apply {
            minimumWidth = 40
            minimumHeight = 20
        }
        val bitmap = ViewHelper.renderViewToBitmap(view, false)
        assertEquals(40, bitmap.width)
        assertEquals(20, bitmap.height)
    }

    @Test
    fun messageViewLinksAnEmail() {
        val root = ViewHelper.createMessageView(context, "Write to help@example.com")
        val text = root.findViewById<TextView>(R.id.improved_text_view_content)
        val links = (text.text as? Spanned)?.getSpans(0, text.text.length, URLSpan::class.java)
        assertEquals(listOf("mailto:help@example.com"), links?.map { it.url })
        assertTrue(text.movementMethod is LinkMovementMethod)
    }
}
