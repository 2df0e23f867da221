/*
 * Stand-in for the Custom Tabs colour scheme of AndroidX Browser (androidx.browser.customtabs),
 * which is not served here: the toolbar and navigation bar colours o/IntentHelper.kt sets.
 */
package androidx.browser.customtabs

class CustomTabColorSchemeParams private constructor(
    val toolbarColor: Int?, val navigationBarColor: Int?) {

    class Builder {
        private var toolbarColor: Int? = null
        private var navigationBarColor: Int? = null
        fun setToolbarColor(color: Int): Builder = apply { toolbarColor = color }
        fun setNavigationBarColor(color: Int): Builder = apply { navigationBarColor = color }
        fun build(): CustomTabColorSchemeParams = CustomTabColorSchemeParams(toolbarColor, navigationBarColor)
    }
}
