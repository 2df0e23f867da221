/*
 * Supplies the FolderDelegate variant tagged POINTS_FOLDER, with a FolderPanel and a
 * FolderFragment that carries the folder id.
 */
package o

import android.os.Bundle
import androidx.fragment.app.Fragment

class PointsFolderDelegate : FolderDelegate() {
  override fun createFragment(folder: ItemHolder): Fragment {
    return createFolderFragment(folder)
  }

  override fun createPanel(): ExpandableListPanel {
    return FolderPanel()
  }

  override fun tag(): String {
    return "POINTS_FOLDER"
  }

  protected fun createFolderFragment(folder: ItemHolder): ActionItemFragment {
    val folderFragment = FolderFragment()
    val args = Bundle()
    // folder.value must be a non-null EventBusException, or this throws before any fragment is
    // returned.
    args.putLong("folderId", (folder.value!! as EventBusException).folderId())
    folderFragment.applyArguments(args)
    return folderFragment
  }
}
