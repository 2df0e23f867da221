package o

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R

/**
 * A library the app uses: its [title], licence and web page.
 */
class LibraryInfo(
    private val title: String,
    private val licence: String,
    private val url: String?
) {

    /** Row of this library in a list: name and licence, the row's tag is this library. */
    fun name(): SpinnerItem = SpinnerItem(0L).also {
        it.name = title
        it.subtitle = licence
        it.tag = this
    }

    /** True when the library has a web page to open (its row gets a menu). */
    fun isSelectable(): Boolean = !url.isNullOrEmpty()

    /** Adds to [menu] the item that opens the library's web page from [activity]. */
    fun addMenuItems(activity: ActivityBase, menu: PopupMenuEx) {
        val page = url ?: return
        menu.addItem(1L, ResourceUtils.getS(R.string.web_page)) {
            IntentHelper.openUrl(activity, page)
            true
        }
    }
}

/**
 * The libraries the app is built with (those of the build's dependency list).
 */
object LibraryRegistry {

    @JvmStatic
    fun libraries(): List<LibraryInfo> = listOf(
        LibraryInfo("Android Jetpack (AndroidX)", "Apache License 2.0", "https://developer.android.com/jetpack/androidx"),
        LibraryInfo("Kotlin", "Apache License 2.0", "https://kotlinlang.org"),
        LibraryInfo("Mapsforge", "GNU LGPL 3.0", "https://github.com/mapsforge/mapsforge"),
        LibraryInfo("Open Location Code", "Apache License 2.0", "https://github.com/google/open-location-code"),
        LibraryInfo("Proj4J", "Apache License 2.0", "https://github.com/locationtech/proj4j"),
        LibraryInfo("EventBus", "Apache License 2.0", "https://github.com/greenrobot/EventBus")
    )
}
