package o

class ExtrasProvider(
    private val provider: Function0<setItemIconSize?>?,
    private val lazy: Lazy<setTextAppearanceInactive>
) : Function0<setItemIconSize> {
    override fun invoke(): setItemIconSize {
        // An explicit provider wins when it returns non-null. The fragment passes null here, so
        // the owner decides.
        provider?.invoke()?.let { return it }
        val owner = setTextStartPadding.`MediaBrowserCompat$CustomActionResultReceiver`(lazy) as? setCompatElevation
        return if (owner != null) {
            owner.getDefaultViewModelCreationExtras()
        } else {
            // Used when the owner is not a setCompatElevation.
            setItemIconSize.IconCompatParcelizer.RemoteActionCompatParcelizer
        }
    }
}
