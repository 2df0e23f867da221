/*
 * Shows the list of used libraries as a menu list built from Libraries.all(), with one item per
 * library plus default and close entries. An item offers a popup menu only when its library info
 * has content, and that library info fills the popup itself.
 */
package com.dradenia.locus.gui.activities.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import o.ActivityBase
import o.BaseActivity
import app.LibraryItem as LibraryInfo
import o.Libraries
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem

class InfoLibrariesFragment : Fragment() {

    // base activity
    private var activity: BaseActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host is cast to a nullable BaseActivity; a host of another type throws
        // ClassCastException here.
        activity = getActivity() as BaseActivity?
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val libraries = Libraries.all()
        // Each library's build result becomes one item, kept in a mutable list for addItems.
        val items = libraries.map { library -> library.build() }.toMutableList()
        // activity!! throws if onCreate stored no host.
        return MenuListBuilder(activity!!) {
            addItems(items, 0, true)
            addDefaults()
            addClose()
            setItemMenuListener(object : MenuAdapter.ItemMenuListener {
                override fun canShowMenu(item: SpinnerItem): Boolean {
                    // Item tags are expected to be library infos; the cast throws for any other
                    // tag.
                    val libraryInfo = item.tag as LibraryInfo
                    return libraryInfo.hasContent()
                }

                override fun showMenu(item: SpinnerItem, view: View) {
                    // prepare menu
                    val menu = PopupMenuEx(activity!!, view)
                    val libraryInfo = item.tag as LibraryInfo
                    // The menu items need the host as a BaseActivity, so the host is cast again
                    // here.
                    libraryInfo.populate(getActivity() as BaseActivity, menu)

                    // show menu
                    menu.show()
                }
            })
        }.build()
    }

}
