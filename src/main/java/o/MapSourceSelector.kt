/*
 * Shows a full-height bottom sheet that lists ways to add a map source and sends each pick to the
 * matching screen. createContentView hosts a Compose list built on each composition from a fresh
 * item list. The list is grouped under online, offline and web-service headers, with rows gated by
 * resource flags, the store feature flag and a stored preference. A tapped row's numeric id drives
 * handleItemClick, which records a source type on the host activity, closes the sheet and then
 * opens the store, importer, file dialog, service search or a URL input dialog. The host must be a
 * MapManagerActivity.
 */
package o

import app.LicenseScreen as AppTheme
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import com.dradenia.locus.core.R
import o.MapManagerActivity as MainActivity
import o.ServiceLauncher as StoreLauncher
import o.LaunchRequest as StoreRequest
import o.TextInputActivity as TextInputDialog

internal class MapSourceSelector : BottomSheetDialogFragmentEx() {

    override val showFullHeight: Boolean = true

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    showSourceMenu()
                }
            }
        }
    }

    /**
     * The dialog and controller arguments are not used; setup only calls setupContent.
     */
    override fun onDialogCreated(at: BottomSheetDialogEx, loads: BottomSheetController) {
        setupContent()
    }

    @Composable
    private fun showSourceMenu() {
        // prepare options
        val listTab = mutableListOf<ListItem>()
        // The online header and its row appear only when the online-maps resource flag and the
        // store flag are both on; otherwise the list opens with the offline header.
        if (ResourceHelper.getBool(R.bool.param_maps_support_online_maps) &&
            FeatureFlags.isStoreEnabled()) {
            listTab.add(ListItem.createHeader(R.string.online))
            // Row ids 10, 20 to 22 and 30 to 32 must match the cases in handleItemClick; an id
            // with no case does nothing when tapped.
            listTab.add(ListItem(10, AddOnlineMapsAction))
        }
        // The offline header is always added, so import (21) and external maps (22) are offered
        // even with the store off.
        listTab.add(ListItem.createHeader(R.string.offline))
        if (FeatureFlags.isStoreEnabled()) {
            listTab.add(ListItem(20, DownloadStoreAction))
        }
        listTab.add(ListItem(21, ImportMapAction))
        listTab.add(ListItem(22, ExternalMapsAction))
        // The web-service group needs some WS support and the stored visibility flag, which counts
        // as true when it was never set.
        if (WsSupport.hasAnySupport() && PreferenceStore.getInstance()
                .getBoolean("KEY_B_MAP_MANAGER_TAB_WMS_VISIBLE", true)) {
            listTab.add(ListItem.createHeader(WsSupport.describe()))
            // WSL wins: when its flag is on, the WMS and WMTS rows are skipped even if their own
            // flags are set.
            if (ResourceHelper.getBool(R.bool.param_map_ws_support_wsl)) {
                listTab.add(ListItem(30, AddWslAction))
            } else {
                if (ResourceHelper.getBool(R.bool.param_map_ws_support_wms)) {
                    listTab.add(ListItem(31, AddWmsAction))
                }
                if (ResourceHelper.getBool(R.bool.param_map_ws_support_wmts)) {
                    listTab.add(ListItem(32, AddWmtsAction))
                }
            }
        }

        // show screen
        ListContainer { state ->
            state.menuItems(listTab) { handleItemClick(it.getId()) }
        }
    }

    /**
     * Handle click
     */
    private fun handleItemClick(id: Long) {
        // Throws if the fragment has no activity or the activity is not a MapManagerActivity.
        val act = activity!! as MainActivity
        // Source type 1 is set for online, 5 for the three offline rows and 4 for web services,
        // and each branch returns right after launching.
        when (id) {
            10L -> {
                // add online source
                act.setSourceType(1L)
                // The sheet is dismissed first, and the saved activity reference, not this
                // fragment, is then used to launch the next screen.
                dismiss()
                // Online adds pass a third value, 16, which the map download request below leaves
                // off.
                StoreLauncher.open(act, StoreRequest.create(1, 11, 16))
                return
            }
            20L -> {
                // download map
                act.setSourceType(5L)
                dismiss()
                StoreLauncher.open(act, StoreRequest.create(1, 11))
                return
            }
            21L -> {
                // import map
                act.setSourceType(5L)
                dismiss()
                MapImporter.importMapTheme(act)
                return
            }
            22L -> {
                // add new external source
                act.setSourceType(5L)
                dismiss()
                MapFilesDialog.show(act)
                return
            }
            30L -> {
                // add WSL source
                act.setSourceType(4L)
                dismiss()
                FragmentUtils.show(WsSearchDialog(), act, "DIALOG_TAG_ADD_SERVICE")
                return
            }
            31L -> {
                // add WMS
                act.setSourceType(4L)
                dismiss()
                // The WMS and WMTS dialogs share this setup and differ only in the constructor
                // number, title, hint and preference key.
                val d = TextInputDialog.DialogParams(12033)
                d.setTitle(getString(R.string.add_wms_manually))
                d.setIcon(R.drawable.ic_add)
                d.setInputType(17)
                d.setPrefix("https://")
                d.setHint(getString(R.string.set_url_to_wms_server))
                d.setPrefKey("KEY_S_MAP_WMS_CHOOSER_ADD_NEW_MAP")
                d.setAllowEmptyReturn(false)
                TextInputDialog.startForResult(act, d)
                return
            }
            32L -> {
                // add WMTS
                act.setSourceType(4L)
                dismiss()
                val d = TextInputDialog.DialogParams(12034)
                d.setTitle(getString(R.string.add_wmts_manually))
                d.setIcon(R.drawable.ic_add)
                d.setInputType(17)
                d.setPrefix("https://")
                d.setHint(getString(R.string.set_url_to_wmts_server))
                d.setPrefKey("KEY_S_MAP_WMTS_CHOOSER_ADD_NEW_MAP")
                d.setAllowEmptyReturn(false)
                TextInputDialog.startForResult(act, d)
                return
            }
        }
    }

    companion object
}
