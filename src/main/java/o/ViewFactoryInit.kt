package o

/**
 * Sets up the container as a scroll view.
 */
internal object ViewFactoryInit : (WebSettingsBoundaryInterface.WebAuthnSupport) -> Unit {
    override fun invoke(container: WebSettingsBoundaryInterface.WebAuthnSupport) {
        // A scroll view lets a long list of notices scroll within its area.
        container.useType(WebSettingsBoundaryInterface.WebAuthnSupport.Type.SCROLL_VIEW)
    }
}
