package o

/**
 * Folder for settings menu items.
 */
class FolderItem {

    /**
     * All three fields stay 0 until toFolderItem sets them.
     */
    var id: Int = 0
    var titleRes: Int = 0
    var icon: Int = 0
}
