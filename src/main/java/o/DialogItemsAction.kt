package o

import androidx.compose.runtime.Composer

/**
 * Leading icon for a device row.
 */
internal class DialogItemsAction(
    private val device: Reflector
) : (Composer, Int) -> Unit {

    override fun invoke(refresh: Composer, value: Int) {
        if ((value and 0xb) == 2 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }
        getDisabledActionModeMenuItems.IconCompatParcelizer(
            getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver(device.`_access$001`().write(), null, null, 6, null),
            null,
            null,
            null,
            refresh,
            getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver.RemoteActionCompatParcelizer,
            14
        )
    }
}
