/*
 * Passes isEnabled to each event receiver, defers a subscription-plan check to the receiver, and
 * takes active and checked state from DownloadOfArea.
 */
package app

internal class FlagNode : UiElement.Base(), ActionButtonUpdater, SubscriptionPeriodProvider {

    private val reader = ElementState()

    /**
     * Flag handed to the receiver on each [onEvent].
     */
    var isEnabled: Boolean = false

    override fun onEvent(e: PropertyReceiver) {
        e.handle(isEnabled)
        e.handleLazy {
            SubscriptionPlan.check(this@FlagNode)
        }
    }

    override fun isActive() = DownloadOfArea.isActive(this)

    override fun isChecked() = DownloadOfArea.isChecked(this)
}
