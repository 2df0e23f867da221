/*
 * Wraps an optional `UtilsZip$ZipException` delegate. Queries and reads go through
 * resolveDelegate(). The callback given to the constructor is combined once, with the delegate's
 * MediaDescriptionCompat() callback or the fallback's, and nested requests reuse that combined
 * callback. The snapshot overrides and the Int and getFlavor writers end in
 * LicenseDeviceTrialEntity.`MediaBrowserCompat$CustomActionResultReceiver`(), whose return type is
 * Nothing, so they never complete normally.
 */
package o

// Forwards most calls to the delegate, or to the global instance when there is none; writes are unsupported.
class DeviceTrialZipException(
    private val delegate: `UtilsZip$ZipException`?,
    callback: Function1<Any, Unit>?,
    private val useDelegateResult: Boolean,
    private val ownsDelegate: Boolean,
) : `UtilsZip$ZipException`(0, getFlavor.RemoteActionCompatParcelizer.IconCompatParcelizer()) {
    private var writeObserver: Function1<Any, Unit>? = null
    private val self: `UtilsZip$ZipException` = this
    /**
     * This is computed once, so with a null delegate it keeps the fallback's callback as it was at
     * construction.
     */
    private val wrappedCallback = getMajorVersionCode.write(
        callback,
        delegate?.MediaDescriptionCompat() ?: getMajorVersionCode.IconCompatParcelizer().get().MediaDescriptionCompat(),
        useDelegateResult,
    )

    override fun RemoteActionCompatParcelizer(snapshot: `UtilsZip$ZipException`) {
        rejectZipAlt(snapshot)
    }

    override fun write(snapshot: `UtilsZip$ZipException`) {
        rejectZip(snapshot)
    }

    override fun MediaDescriptionCompat(): Function1<Any, Unit>? = wrappedCallback

    override fun `MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(): Function1<Any, Unit>? =
        writeObserver

    override fun `PlaybackStateCompat$CustomAction`(): getFlavor = resolveDelegate().`PlaybackStateCompat$CustomAction`()

    /**
     * The fallback is looked up on every call, so with no delegate each forwarded call uses
     * whatever getMajorVersionCode.IconCompatParcelizer().get() returns at that moment.
     */
    private fun resolveDelegate(): `UtilsZip$ZipException` =
        delegate ?: getMajorVersionCode.IconCompatParcelizer().get()

    override fun RemoteActionCompatParcelizer() {
        write(true)
        // The call is passed on to the delegate only when ownsDelegate is set; with a null
        // delegate nothing is forwarded.
        if (ownsDelegate) {
            delegate?.RemoteActionCompatParcelizer()
        }
    }

    override fun `MediaSessionCompat$Token`(): Boolean = resolveDelegate().`MediaSessionCompat$Token`()

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(
        callback: Function1<Any, Unit>?,
    ): `UtilsZip$ZipException` {
        val wrapped = getMajorVersionCode.write(callback, MediaDescriptionCompat())
        // When useDelegateResult is false, the delegate is asked for a result with no callback,
        // and that result goes to getMajorVersionCode.write with the wrapped callback and true.
        // When it is true, the wrapped callback goes straight to the delegate.
        return when {
            !useDelegateResult -> {
                getMajorVersionCode.write(
                    resolveDelegate().`MediaBrowserCompat$CustomActionResultReceiver`(null),
                    wrapped,
                    true,
                )
            }
            else -> resolveDelegate().`MediaBrowserCompat$CustomActionResultReceiver`(wrapped)
        }
    }

    override fun ParcelableVolumeInfo(): Int = resolveDelegate().ParcelableVolumeInfo()

    override fun read() {
        resolveDelegate().read()
    }

    override fun write(value: setFlavor) {
        resolveDelegate().write(value)
    }

    override fun write(i: Int) {
        LicenseDeviceTrialEntity.`MediaBrowserCompat$CustomActionResultReceiver`()
    }

    /**
     * rejectZip and rejectZipAlt return Nothing, so write(snapshot) and
     * RemoteActionCompatParcelizer(snapshot) never return normally.
     */
    fun rejectZip(ex: `UtilsZip$ZipException`): Nothing =
        LicenseDeviceTrialEntity.`MediaBrowserCompat$CustomActionResultReceiver`()

    fun rejectZipAlt(ex: `UtilsZip$ZipException`): Nothing =
        LicenseDeviceTrialEntity.`MediaBrowserCompat$CustomActionResultReceiver`()

    override fun RemoteActionCompatParcelizer(flavor: getFlavor) {
        LicenseDeviceTrialEntity.`MediaBrowserCompat$CustomActionResultReceiver`()
    }
}
