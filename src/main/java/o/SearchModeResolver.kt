/*
 * Chooses the holder's selected search mode from its options and the stored preference, then saves
 * that choice.
 */
package o

object SearchModeResolver {
    fun resolve(call: Session, holder: ResultHolder) {
        val setting = Setting("KEY_I_SEARCH_ACTIVITY_MODE", AppContext3.settings().preferences().read().value())
        val mode = SearchMode.fromValue(setting.resolveValue().toInt())

        // Priority: the holder's current selection if its flag is among the options, else the
        // stored mode's code if that mode is offered, else the first option's code; first() throws
        // on an empty option list.
        val selected = when {
            holder.options().contains(holder.flag()) -> holder.selected()
            holder.options().contains(mode) -> mode.code()
            else -> holder.options().first().code()
        }

        holder.setSelected(selected)
        // selected() must be non-null after setSelected, or the !! throws.
        setting.set(holder.selected()!!)
        AppContext3.settings().preferences().store(call, holder, mode)
    }
}
