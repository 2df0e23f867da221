/*
 * Invalidates the helper's last instance, and does nothing when it is null.
 */
package o

internal object PanelHelperInvalidate : (PanelHelper) -> Unit {

    override fun invoke(helper: PanelHelper) {
        val item: Invalidatable? = helper.lastInstance
        item?.invalidate()
    }
}
