package o

class ViewModelStoreProvider(private val lazy: Lazy<setTextAppearanceInactive>) :
    Function0<setTextAppearanceActive> {
    override fun invoke(): setTextAppearanceActive {
        // The store comes from the lazy owner, so reading it resolves the owner.
        return setTextStartPadding.`MediaBrowserCompat$CustomActionResultReceiver`(lazy).getViewModelStore()
    }
}
