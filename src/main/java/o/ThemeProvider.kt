package o

/**
 * Styles of the app's theme for views made in code.
 */
class ThemeProvider private constructor() {

    /** Text appearance of body texts. */
    fun getTextStyle(): Int = android.R.style.TextAppearance_Material_Body1

    companion object {
        private val instance = ThemeProvider()

        fun getInstance(): ThemeProvider = instance
    }
}
