package o

/**
 * Leading icon for a device row.
 */
internal class DialogItemsAction(
    private val device: Reflector
) : (getPreferredLanguageCode, Int) -> Unit {

    override fun invoke(refresh: getPreferredLanguageCode, value: Int) {
        if ((value and 0xb) == 2 && refresh.addContentView()) {
            refresh.addMenuProvider()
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
