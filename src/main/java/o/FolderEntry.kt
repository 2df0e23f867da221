package o

/** A folder or file of maps the user picked: its path, `null` when none was picked. */
class FolderEntry(val path: String?)

/** What the folder picker gives back for each picked folder or file (see [FolderEntry]). */
typealias FolderOutput = FolderEntry

/** A loading task run at once on the calling thread, without the progress of the maps' loading. */
interface ImmediateTask {
    fun execute()
}
