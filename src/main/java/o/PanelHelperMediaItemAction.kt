/*
 * A no-argument action that applies the stored expiry record to the stored PanelHelper when
 * invoked.
 */
package o

internal class PanelHelperMediaItemAction(
    private val panelHelper: PanelHelper,
    private val expiry: ExpiryRecord
) : () -> Unit {

    override fun invoke() {
        PanelHelper.applyExpiry(panelHelper, expiry)
    }
}
