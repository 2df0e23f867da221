package o

import androidx.compose.runtime.Composer

internal class MenuItemsBuilder(
    private val device: Reflector,
    private val items: setKeyline<Reflector?>,
    private val fragment: CorrectionInfo
) : (getSystemGestureInsets, Composer, Int) -> Unit {

    override fun invoke(
        rowScope: getSystemGestureInsets,
        refresh: Composer,
        value: Int
    ) {
        // 0x51 masks bits 0, 4 and 6. Skipping needs exactly bit 4 (16) and addContentView().
        if ((value and 0x51) == 16 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }

        // indicator for the selected device
        refresh.RemoteActionCompatParcelizer(-777919137)
        val selected = items.IconCompatParcelizer()
        // Devices are matched by write() value, not by reference.
        if (selected != null && selected.write() == device.write()) {
            getDisabledActionModeMenuItems.RemoteActionCompatParcelizer(refresh, 0)
        }
        refresh.MediaDescriptionCompat()

        // prepare menu items
        val icon = getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver(
            com.dradenia.locus.core.gis.R.drawable.ic_more_ver, null, null, 6, null
        )
        // Edit comes before delete, and that order is the order shown in the menu.
        val menuItems = listOf(
            getWillSuppressErrorPage.read(
                com.dradenia.locus.core.gis.R.drawable.ic_edit,
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.edit),
                false,
                EditActionHandler(fragment, device),
                4,
                null
            ),
            getWillSuppressErrorPage.read(
                com.dradenia.locus.core.R.drawable.ic_delete_outline,
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.delete),
                false,
                DeleteActionHandler(device),
                4,
                null
            )
        )
        WebSettingsBoundaryInterface.`MediaBrowserCompat$CustomActionResultReceiver`(
            icon,
            menuItems,
            false,
            null,
            null,
            refresh,
            getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver.RemoteActionCompatParcelizer or (getWillSuppressErrorPage.read.read shl 3),
            28
        )
    }
}
