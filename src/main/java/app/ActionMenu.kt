/*
 * Maps menu slot indexes to action entries, which are stored as ids in ActionStore, and binds
 * those entries to views. setAction writes one id and saves the store at once. attach registers a
 * callback that claims any id containsAction finds and binds the reported action to the given view
 * through ActionBinder.
 */
package app

import o.BaseActivity

import android.view.View
import kotlin.math.min

/**
 * Encapsulates access to all configurable menu entries.
 */
public object ActionMenu {
  public fun getAction(index: Int): ActionEntry? {
    // An out-of-range index is logged and returns null instead of throwing; for example, index 3
    // with 3 stored ids returns null.
    if (index < 0 || index >= ActionStore.ids.size) {
      ActionLog.log("getAction($index), invalid index, size: ${ActionStore.ids.size}")
      return null
    }
    val value = ActionStore.ids[index]
    return ActionCatalog.fromId(value)
  }

  public fun setAction(index: Int, value: ActionEntry) {
    ActionStore.ids[index] = value.id
    ActionStore.save()
  }

  fun attach(
    owner: BaseActivity,
    view: View,
    index: Int,
    showLabel: Boolean,
  ) {
    ActionRegistry.register(
      owner,
      Features.FeatureId.MODIFY_MAIN_MENU,
      object : ActionRegistry.ActionCallback {
        override fun isActionId(id: Long): Boolean {
          return containsAction(id)
        }

        override fun onAction(action: ActionEntry): Boolean {
          ActionBinder.bind(action, owner, view, index, showLabel)
          return true
        }
      },
    )
  }

  fun containsAction(id: Long): Boolean {
    // Only the first maxSize slots are searched; for example, 8 ids with a maxSize of 5 checks
    // indexes 0 to 4.
    val limit = min(ActionStore.ids.size, ActionStore.maxSize)
    for (i in 0 until limit) {
      if (ActionStore.ids[i] == id) {
        return true
      }
    }
    return false
  }

  fun bind(
    owner: BaseActivity,
    holder: ActionHolder,
    index: Int,
    showLabel: Boolean = false,
  ) {
    val action = getAction(index) ?: return
    ActionBinder.bind(action, owner, holder as View, index, showLabel)
  }

  public fun bindViews(holders: Array<ActionHolder>) {
    for (i in holders.indices) {
      // Each holder is paired with the id at the same position, and a holder whose id the catalog
      // cannot map is left unbound.
      ActionCatalog.fromId(ActionStore.ids[i])?.bindView(holders[i] as View)
    }
  }
}
