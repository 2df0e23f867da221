package o

import com.dradenia.locus.maps.sources.styles.gui.MapsForgeThemesBaseDialog

import androidx.annotation.StringRes

/**
 * Setting of a map theme ([Collector]), edited in its own screen: the theme list, then the chosen
 * theme's layers ([createLayerIterator]).
 */
abstract class ThemeOption(
    @StringRes nameRes: Int,
    @StringRes descRes: Int,
    key: String
) : Collector(nameRes, descRes, key) {

    /**
     * Screen that edits this setting, null if it has none.
     * @param selectionContext activity the screen is shown in
     */
    open fun createLayerIterator(selectionContext: SelectionContext): LayerIterator<*>? = null
}

/** Activity a theme screen is created for. */
typealias SelectionContext = PageHost

/** Screen of a map theme setting: the theme list, then the chosen theme's layers. */
typealias LayerIterator<T> = MapsForgeThemesBaseDialog<T, *>
