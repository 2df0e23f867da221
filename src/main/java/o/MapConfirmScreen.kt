package o

import app.DialogBuilder
import com.dradenia.locus.core.R

/**
 * Asks the user to confirm the terms of an online map before its first use (its attribution and
 * description). A confirmed map is stored as such and shown at once.
 */
object MapConfirmScreen {

    /**
     * @param mapId id of the online map
     * @param mode how the map is then shown: 1 on the main map (as [MapController.showMapOnline])
     */
    fun show(activity: BaseActivity, mapId: Int, mode: Int) {
        val provider = MapProviderRegistry.get(mapId) ?: return
        val text = listOf(provider.getFullName(), provider.getDescription(), provider.getAttribution())
            .filter { !it.isNullOrBlank() }
            .joinToString("\n\n")
        DialogBuilder(activity, DialogBuilder.DialogType.QUESTION)
            .setTitle(R.string.mapctl_confirm_map_terms)
            .setMessage(text)
            .setPositiveListener { _, _, _ ->
                provider.setConfirmed(true)
                if (mode == 1) {
                    MapController.showMapOnline(activity, mapId, listener = ShowMapAction)
                }
                true
            }
            .show()
    }
}
