package o

import androidx.fragment.app.Fragment

class DefaultFactoryProvider(
    private val fragment: Fragment,
    private val lazy: Lazy<setTextAppearanceInactive>
) : Function0<setItemRippleColor.IconCompatParcelizer> {
    override fun invoke(): setItemRippleColor.IconCompatParcelizer {
        val activity = setTextStartPadding.`MediaBrowserCompat$CustomActionResultReceiver`(lazy)
        // The owner's default factory wins when the owner is a setCompatElevation; otherwise the
        // fragment's factory is used.
        return ((activity as? setCompatElevation)?.getDefaultViewModelProviderFactory()
            ?: fragment.getDefaultViewModelProviderFactory())
    }
}
