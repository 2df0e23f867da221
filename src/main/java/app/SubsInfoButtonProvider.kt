/*
 * Holds one shared action button with a fixed key and exposes it together with its type constant.
 */
package app

object SubsInfoButtonProvider {
    private val actionButton = ScreenActions.ActionButton(
        "subs_info_action_button",
        com.dradenia.locus.core.gis.R.string._empty
    )
    const val BUTTON_TYPE = ScreenActions.ActionButton.TYPE

    fun getButton(): ScreenActions.ActionButton {
        return actionButton
    }
}
