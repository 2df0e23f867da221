package o

import android.graphics.Color
import android.graphics.Outline
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The outline of the state drawable is that of the drawable it draws.
 */
@RunWith(RobolectricTestRunner::class)
class StateDrawableTest {

    @Test
    fun singleModeOutlineIsThatOfTheSingleDrawable() {
        val state = DrawableState().apply {
            single = true
            singleDrawable = ColorDrawable(Color.RED).apply { setBounds(0, 0, 10, 20) }
        }
        val outline = Outline()

        StateDrawable(state).getOutline(outline)

        val rect = Rect()
        assertTrue(outline.getRect(rect))
        assertEquals(Rect(0, 0, 10, 20), rect)
    }
}
