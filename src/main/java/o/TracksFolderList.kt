/*
 * Track list that tags itself TRACKS_FOLDER, builds a TracksFolderPanel, and opens each item as a
 * TracksFolderFragment whose arguments carry the folder id.
 */
package o

import android.os.Bundle
import androidx.fragment.app.Fragment

class TracksFolderList : TrackListBase() {


    override fun getTag(): String = "TRACKS_FOLDER"


    override fun createPanel(): ExpandableListPanel = TracksFolderPanel()


    override fun createFragment(item: ItemHolder): Fragment = createFolderFragment(item)


    protected fun createFolderFragment(itemHolder: ItemHolder): ActionItemFragment {
        val fragment = TracksFolderFragment()
        val argsBundle = Bundle()
        // Throws if the holder's item is null or is not a FolderItem.
        argsBundle.putLong("folderId", (itemHolder.item!! as FolderItem).folderId())
        fragment.arguments = argsBundle
        return fragment
    }
}
