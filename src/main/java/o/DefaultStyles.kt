/*
 * Builds fifteen read-only DeleteFileRequestErrorException values once, when DefaultStyles is
 * first accessed. Each value comes from the same 27-argument DeleteFileRequestErrorException.write
 * call. Every call passes a fresh AsFcmRegistrationRequest.write() result first, 0L in the second
 * and thirteenth positions, the literal 16645977 in the twenty-sixth, and null everywhere else
 * except five slots. Those five slots (third, fourth, seventh, ninth and nineteenth) take values
 * from different setFirebaseTokenId.IconCompatParcelizer accessors, and those values are what set
 * the fields apart.
 */
package o

// Each style is a copy of the base style with values taken from the token set.
object DefaultStyles {
    /**
     * All fifteen fields are vals without initializers, so the init block must assign each one
     * exactly once. The compiler rejects a missing or repeated assignment.
     */
    val first: DeleteFileRequestErrorException

    val second: DeleteFileRequestErrorException

    val third: DeleteFileRequestErrorException

    val fourth: DeleteFileRequestErrorException

    val fifth: DeleteFileRequestErrorException

    val sixth: DeleteFileRequestErrorException

    val seventh: DeleteFileRequestErrorException

    val eighth: DeleteFileRequestErrorException

    val ninth: DeleteFileRequestErrorException

    val tenth: DeleteFileRequestErrorException

    val eleventh: DeleteFileRequestErrorException

    val twelfth: DeleteFileRequestErrorException

    val thirteenth: DeleteFileRequestErrorException

    val fourteenth: DeleteFileRequestErrorException

    val fifteenth: DeleteFileRequestErrorException

    /**
     * Runs in field order, first to fifteenth, while the object is initialized. If write or any
     * accessor throws, initialization fails and later uses of DefaultStyles fail too. Within each
     * call, Kotlin evaluates the arguments left to right.
     */
    init {
        // Argument positions, counting from one: 3 is IconCompatParcelizer(), 4 is write(), 7 is
        // RemoteActionCompatParcelizer(), 9 is read() and 19 is
        // MediaBrowserCompat$CustomActionResultReceiver(). The "as" cast on position 7 throws
        // ClassCastException if that accessor returns anything other than a
        // RelinquishFileMembershipErrorException.
        first = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.IconCompatParcelizer(), setFirebaseTokenId.IconCompatParcelizer.write(), null, null, setFirebaseTokenId.IconCompatParcelizer.RemoteActionCompatParcelizer() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.read(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(), null, null, null, null, null, null, 16645977, null)
        // Differs from first only in the five accessor slots. Here the position 7 cast applies to
        // MediaBrowserCompat$MediaItem(), so a type mismatch stops initialization before third is
        // built.
        second = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.MediaMetadataCompat(), setFirebaseTokenId.IconCompatParcelizer.`MediaBrowserCompat$SearchResultReceiver`(), null, null, setFirebaseTokenId.IconCompatParcelizer.`MediaBrowserCompat$MediaItem`() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.MediaDescriptionCompat(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.`MediaBrowserCompat$ItemReceiver`(), null, null, null, null, null, null, 16645977, null)
        // AsFcmRegistrationRequest.write() is called again rather than reused, so this field gets
        // whatever that call returns at this point. Position 7 casts MediaSessionCompat$Token().
        third = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(), setFirebaseTokenId.IconCompatParcelizer.`MediaSessionCompat$ResultReceiverWrapper`(), null, null, setFirebaseTokenId.IconCompatParcelizer.`MediaSessionCompat$Token`() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.RatingCompat(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.`MediaSessionCompat$QueueItem`(), null, null, null, null, null, null, 16645977, null)
        // Both Long slots stay 0L, as in every other field. ParcelableVolumeInfo() is the cast
        // value and ResultReceiver() fills position 19.
        fourth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.PlaybackStateCompat(), setFirebaseTokenId.IconCompatParcelizer.`PlaybackStateCompat$CustomAction`(), null, null, setFirebaseTokenId.IconCompatParcelizer.ParcelableVolumeInfo() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.`_access$001`(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.ResultReceiver(), null, null, null, null, null, null, 16645977, null)
        // addContentView() is the cast value, and initViewTreeOwners() sits in position 19.
        fifth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.createFullyDrawnExecutor(), setFirebaseTokenId.IconCompatParcelizer.addMenuProvider(), null, null, setFirebaseTokenId.IconCompatParcelizer.addContentView() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.addOnConfigurationChangedListener(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.initViewTreeOwners(), null, null, null, null, null, null, 16645977, null)
        // addOnMultiWindowModeChangedListener() is the cast value. The other four accessors are
        // passed without conversion, so their types must already match write's parameters.
        sixth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.addOnTrimMemoryListener(), setFirebaseTokenId.IconCompatParcelizer.addOnNewIntentListener(), null, null, setFirebaseTokenId.IconCompatParcelizer.addOnMultiWindowModeChangedListener() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.addOnContextAvailableListener(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.addOnPictureInPictureModeChangedListener(), null, null, null, null, null, null, 16645977, null)
        // getDefaultViewModelCreationExtras() is cast. ensureViewModelStore() and
        // getFullyDrawnReporter(), in positions 3 and 4, are evaluated before it.
        seventh = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.ensureViewModelStore(), setFirebaseTokenId.IconCompatParcelizer.getFullyDrawnReporter(), null, null, setFirebaseTokenId.IconCompatParcelizer.getDefaultViewModelCreationExtras() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.getActivityResultRegistry(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.getDefaultViewModelProviderFactory(), null, null, null, null, null, null, 16645977, null)
        // getOnBackPressedDispatcher() is cast. getLifecycle() fills position 9 and
        // getViewModelStore() fills position 19.
        eighth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.getSavedStateRegistry(), setFirebaseTokenId.IconCompatParcelizer.getLastCustomNonConfigurationInstance(), null, null, setFirebaseTokenId.IconCompatParcelizer.getOnBackPressedDispatcher() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.getLifecycle(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.getViewModelStore(), null, null, null, null, null, null, 16645977, null)
        // The three backtick-quoted accessors fill positions 3, 4 and 7, and only the position 7
        // one is cast. onActivityResult() and invalidateMenu() fill positions 9 and 19.
        ninth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.`_lambda$new$1$androidx_activity_ComponentActivity`(), setFirebaseTokenId.IconCompatParcelizer.`_lambda$new$0$androidx_activity_ComponentActivity`(), null, null, setFirebaseTokenId.IconCompatParcelizer.`_lambda$new$2$androidx_activity_ComponentActivity`() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.onActivityResult(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.invalidateMenu(), null, null, null, null, null, null, 16645977, null)
        // onBackPressed() is cast. onCreatePanelMenu() is position 3 and onCreate() is position
        // 19.
        tenth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.onCreatePanelMenu(), setFirebaseTokenId.IconCompatParcelizer.onConfigurationChanged(), null, null, setFirebaseTokenId.IconCompatParcelizer.onBackPressed() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.onMenuItemSelected(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.onCreate(), null, null, null, null, null, null, 16645977, null)
        // onPreparePanel() is cast, and onPanelClosed() fills position 19.
        eleventh = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.onNewIntent(), setFirebaseTokenId.IconCompatParcelizer.onMultiWindowModeChanged(), null, null, setFirebaseTokenId.IconCompatParcelizer.onPreparePanel() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.onPictureInPictureModeChanged(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.onPanelClosed(), null, null, null, null, null, null, 16645977, null)
        // onRetainNonConfigurationInstance() is cast, while
        // onRetainCustomNonConfigurationInstance() goes uncast into position 4.
        twelfth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.onSaveInstanceState(), setFirebaseTokenId.IconCompatParcelizer.onRetainCustomNonConfigurationInstance(), null, null, setFirebaseTokenId.IconCompatParcelizer.onRetainNonConfigurationInstance() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.onRequestPermissionsResult(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.onTrimMemory(), null, null, null, null, null, null, 16645977, null)
        // removeMenuProvider() is cast, and registerForActivityResult() fills position 9.
        thirteenth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.peekAvailableContext(), setFirebaseTokenId.IconCompatParcelizer.removeOnConfigurationChangedListener(), null, null, setFirebaseTokenId.IconCompatParcelizer.removeMenuProvider() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.registerForActivityResult(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.removeOnContextAvailableListener(), null, null, null, null, null, null, 16645977, null)
        // removeOnNewIntentListener() is cast, and removeOnPictureInPictureModeChangedListener()
        // fills position 19.
        fourteenth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.reportFullyDrawn(), setFirebaseTokenId.IconCompatParcelizer.removeOnMultiWindowModeChangedListener(), null, null, setFirebaseTokenId.IconCompatParcelizer.removeOnNewIntentListener() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.removeOnTrimMemoryListener(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.removeOnPictureInPictureModeChangedListener(), null, null, null, null, null, null, 16645977, null)
        // Last assignment in init, so once it returns all fifteen fields are set.
        // ComponentActivity$4() is the cast value.
        fifteenth = DeleteFileRequestErrorException.write(AsFcmRegistrationRequest.write(), 0L, setFirebaseTokenId.IconCompatParcelizer.`ComponentActivity$3`(), setFirebaseTokenId.IconCompatParcelizer.setContentView(), null, null, setFirebaseTokenId.IconCompatParcelizer.`ComponentActivity$4`() as RelinquishFileMembershipErrorException, null, setFirebaseTokenId.IconCompatParcelizer.startActivityForResult(), null, null, null, 0L, null, null, null, null, null, setFirebaseTokenId.IconCompatParcelizer.startIntentSenderForResult(), null, null, null, null, null, null, 16645977, null)
    }
}
