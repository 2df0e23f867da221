package o

/** Actions of [MenuRegistry] by their numeric IDs, as [Action]s. */
object ScreenOpener {

    /** Action registered under [id], `null` if none. */
    fun getAction(id: Long): Action? = MenuRegistry.findById(id)?.let { Action(id, it) }

    /** Actions registered under [ids], in their order; IDs without an action are skipped. */
    fun getActions(ids: MutableList<Long>): List<Action> = ids.mapNotNull { getAction(it) }
}
