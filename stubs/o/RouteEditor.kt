/*
 * Stand-in for the route planner's editor, which adds its own actions on a point to the point
 * dialog's menu (SelectionPointDialog): the editor is not in this app's source. No action of it
 * is known, so no entry is added.
 */
package o

object RouteEditor {

    /** Adds the editor's actions on [point] to [menu]: none are known. */
    fun addMenuItems(act: BaseActivity, menu: ActionPopup, point: ProfileRecord) {
    }
}
