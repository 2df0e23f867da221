/*
 * Builds the settings menu as an expandable list with one hidden root group whose children are the
 * menu folders read from the app settings. buildItems turns each folder into a FolderItem, then
 * into a child item that keeps the FolderItem in its data. onViewsShown later reads that data back
 * to select the folder the host reports as selected. createView only adds a divider drawable to
 * the view the base class creates.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import java.util.ArrayList
import app.Logger4

/**
 * Fragment responsible for displaying list of folders (sections) for main Settings menu.
 */
class FolderListFragment : ExpandableListPanel() {

    override fun createView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.createView(inflater, parent, savedInstanceState)
        listView().setChildDivider(
            ImageSource.Factory.fromResource(ImageSource.factory, R.drawable.var_divider_hor_list_icon, null, 2, null)
                .drawable()
        )
        return v
    }

    override fun buildItems(): MutableList<Group2> {
        // create static list
        val list = ArrayList<Group2>()

        // The root group is hidden, so the folders show as a flat list; onViewsShown relies on
        // this root being at index 0.
        val root = Group2("0", 0, "", null)
        root.setVisibility(Group2.Visibility.HIDDEN)
        list.add(root)

        val folderItems = folderItems()
        for (i in 0 until folderItems.size) {
            val cfi = folderItems[i]
            val title: CharSequence = ResourceUtils.text(cfi.titleRes)

            // The loop index serves as both the string key and the numeric id of the child, so the
            // first folder gets "0" and 0 whatever the folder's own id is.
            val sub = DualAdapterItemSub(i.toString(), i, title, null)
            sub.setIcon(cfi.icon)
            sub.data = cfi
            root.children().add(sub)
        }
        return list
    }

    private fun folderItems(): List<FolderItem> {
        val start = System.currentTimeMillis()
        val folders = AppContext.instance()
            .settings().menu().folders()
        // The logged time covers only the settings lookup, not the conversion below.
        Logger4.d("generateHeaders(), done in: " + (System.currentTimeMillis() - start))
        val items: MutableList<FolderItem> = mutableListOf()
        // Folder keys are parsed with toInt, so a non-numeric key throws NumberFormatException.
        folders.forEach { f -> items.add(toFolderItem(f.key().toInt(), f.titleRes(), f.icon())) }
        return items
    }

    private fun toFolderItem(id: Int, titleRes: Int, icon: Int): FolderItem {
        val fi = FolderItem()
        fi.id = id
        fi.titleRes = titleRes
        fi.icon = icon
        return fi
    }

    override fun onViewsShown() {
        val favoriteFolderId = (host!! as ActivityHost2).selectedFolderId()
        // Zero means there is no folder to preselect. Otherwise the first child whose FolderItem
        // id matches is selected, and when none matches only a debug message is logged.
        if (favoriteFolderId != 0) {
            val groups = items()
            groups[0].children().find { sub -> (sub.data!! as FolderItem).id == favoriteFolderId }
                ?.also {
                    itemSelector().selectItem(it)
                }
                ?: return Logger4.d("afterLayoutSet(), unable to find a folder with ID:$favoriteFolderId")
        }
    }

    override fun onScriptAdded(itm: PanelEvent) {}

    override fun onItemBound(item: DualAdapterItemSub) {}

    override fun onItemClick(item: DualAdapterItemSub) = false
}
