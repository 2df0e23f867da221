package o

/**
 * Host of the data manager's groups dialog (DataGroupsDialog): told when groups of folders were
 * added, renamed or removed, so it can reload its lists.
 */
interface Callbacks {
    fun notifyDataChanged()
}
