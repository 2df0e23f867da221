/*
 * When the panel is visible, adds its current item to the shared registry and updates the view; if
 * the item has left the registry after that update, the activity's counter is settled and any
 * pending action runs.
 */
package o

internal object PanelHelperDismiss : (PanelHelper) -> Unit {

    override fun invoke(helper: PanelHelper) {
        if (helper.isVisible) {
            val item: MediaAudioItem? = PanelHelper.currentItem(helper)
            if (item == null) {
                helper.updateView()
                return
            }
            PanelHelper.registry.add(item)
            helper.updateView()
            // This check comes after updateView because that call may remove the item.
            if (!PanelHelper.registry.contains(item)) {
                val activity = helper.activity
                val counter = activity.counter
                if (counter.count() > 0) {
                    if (counter.isLimitReached() || counter.hasPending()) {
                        activity.refresh()
                    }
                    counter.cache().clear()
                }
                val paused = activity.pendingAction
                if (paused != null) {
                    paused.run(activity)
                }
            }
        }
    }
}
