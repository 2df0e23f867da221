package o

import android.graphics.Color
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The main screen colours its system bars with its own default colours; colours set over them
 * show at once, stay over a re-creation of the screen and, cleared, give way to the default ones.
 */
@RunWith(RobolectricTestRunner::class)
class SystemBarsColorsTest {

    @Test
    fun mainScreenKeepsSetBarColorsOverRecreation() {
        val controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        val primary = ResourceUtils.getColor(R.color.color_primary)
        assertEquals(primary, main.window.statusBarColor)
        assertEquals(ResourceUtils.getColor(R.color.color_navigation_bar_immersive), main.window.navigationBarColor)

        main.updateSystemBarsColors(main.defaultSystemBarsColors.copy(statusBarColor = Color.RED))
        assertEquals(Color.RED, main.window.statusBarColor)

        controller.recreate()
        val again = controller.get()
        assertEquals(Color.RED, again.window.statusBarColor)

        again.clearSystemBarsColors()
        assertEquals(primary, again.window.statusBarColor)
    }
}
