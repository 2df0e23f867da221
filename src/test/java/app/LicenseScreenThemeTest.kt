package app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import o.ThemeColors
import o.themeColors
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's Compose theme (LicenseScreen, the start screen's AppTheme(true)) gives its content the night palette's colours. */
@RunWith(RobolectricTestRunner::class)
class LicenseScreenThemeTest {

    @Before
    fun runComposePendingFrame() = o.runComposePendingFrame()

    @Test
    fun contentGetsThePalettesColours() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var content: Color? = null
        var primary: Color? = null
        var style: ThemeColors.Palette? = null
        activity.setContent {
            LicenseScreen(true) {
                content = LocalContentColor.current
                primary = MaterialTheme.colorScheme.primary
                style = localStyle.current
            }
        }
        shadowOf(Looper.getMainLooper()).idle()

        val dark = activity.themeColors().dark()
        assertEquals(Color(dark.textPrimary), content)
        assertEquals(Color(dark.primary), primary)
        assertEquals(dark.background, style!!.background)
    }
}
