package core

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * A theme's light scheme (ColorSchemes, as o.ColorScheme) filled into Material 3's roles: the
 * colour on the error colour is its onError, not the one on the error container.
 */
class ColorSchemesCopyTest {

    @Test
    fun onErrorFillsOnError() {
        val c = ColorSchemes.PrimaryColors(Color.Blue, Color.White, Color.Cyan, Color.Black)
        val schemes = object : ColorSchemes() {
            override fun lightColors() = c
            override fun darkColors() = c
        }
        val copy = schemes.getLightColorScheme().toColorSchemeCopy()
        assertEquals(Color(0xFFFFFFFF), copy.onError)
        assertEquals(Color(0xFF410002), copy.onErrorContainer)
    }
}
