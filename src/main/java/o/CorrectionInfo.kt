package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

import androidx.compose.runtime.MutableState

import androidx.fragment.app.Fragment

/**
 * Fragment that lists devices and lets the user select, clear, edit or delete one. State comes
 * from the EditorInfo view model held in vm.
 */
class CorrectionInfo : ProxyControllerBoundaryInterface() {

    private val vm: Lazy<EditorInfo>

    init {
        // view model bound to this fragment
        val fragment: Fragment = this
        val ownerProducer = FragmentProvider(fragment)
        // NONE means no locking: the owner must first be read on one thread, which is then reused
        // by every provider below.
        val owner = lazy(LazyThreadSafetyMode.NONE, ResultReceiverProvider(ownerProducer))
        // Store, extras and factory are all taken from the same lazy owner, so it is resolved at
        // most once.
        vm = setTextStartPadding.read(
            fragment,
            EditorInfo::class,
            ViewModelStoreProvider(owner),
            ExtrasProvider(null, owner),
            DefaultFactoryProvider(fragment, owner)
        )
    }

    /**
     * Exposes the same view model as read(), so the first call to either one triggers resolution.
     */
    override fun write(): backToSafety =
        read()

    fun read(): EditorInfo =
        vm.value

    override fun RemoteActionCompatParcelizer(refresh: Composer, value: Int): setSupportLibraryVersion.IconCompatParcelizer {
        // Start call that stays paired with MediaDescriptionCompat() below; a return between them
        // would leave it unclosed.
        refresh.RemoteActionCompatParcelizer(745870232)
        val result = setSupportLibraryVersion.IconCompatParcelizer.write(true, false, VersionProvider.instance, 2, null)
        refresh.MediaDescriptionCompat()
        return result
    }

    override fun write(refresh: Composer, value: Int) {
        // Every lambda below receives its own composer and its own changed bits, not this outer
        // composer.
        val composer = refresh.`MediaBrowserCompat$CustomActionResultReceiver`(862113566)

        // prepare screen
        getForceDarkBehavior.write(
            composableLambda(composer, -1961761733, true) { titleComposer: Composer, changed: Int ->
                if ((changed and 0xb) == 2 && titleComposer.skipping) {
                    // Taken only when changed has bit 1 set and bits 0 and 3 clear (0xb mask
                    // equals 2) and addContentView() is true. The title is then not emitted.
                    titleComposer.skipToGroupEnd()
                } else {
                    setEnterpriseAuthenticationAppLinkPolicyEnabled.write(
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.sen_sensors_manager),
                        null,
                        DisconnectActionHandler(this@CorrectionInfo),
                        0L, 0L, null, titleComposer,
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`,
                        58
                    )
                }
            },
            null,
            composableLambda(composer, 715765113, true) { buttonComposer: Composer, changed: Int ->
                if ((changed and 0xb) == 2 && buttonComposer.skipping) {
                    buttonComposer.skipToGroupEnd()
                } else {
                    // Tapping this action runs ReconnectActionHandler, which needs the fragment's
                    // ActivityResult.
                    setWebMessageCallback.write(null, null, ReconnectActionHandler(this@CorrectionInfo), buttonComposer, 0, 3)
                }
            },
            `lambda$init$0$androidx_fragment_app_FragmentActivity`.read(0, 0, composer, 0, 3),
            false,
            null,
            composableLambda(composer, 564941644, true) { scope: dispatchFragmentsOnCreateView, padding: consumeSystemWindowInsets, _: consumeSystemWindowInsets, contentComposer: Composer, changed: Int ->
                var dirty = changed
                // The 0xe slot describes scope. It is filled only when the caller left it empty: 4
                // if RemoteActionCompatParcelizer(scope) is true, else 2.
                if ((changed and 0xe) == 0) {
                    dirty = changed or (if (contentComposer.RemoteActionCompatParcelizer(scope)) 4 else 2)
                }
                // The 0x70 slot describes padding in the same way, using 32 or 16.
                if ((changed and 0x70) == 0) {
                    dirty = dirty or (if (contentComposer.RemoteActionCompatParcelizer(padding)) 32 else 16)
                }
                // 146 is 2 + 16 + 128, so the body is skipped only if both slots report 2/16 and
                // bit 7 is set.
                if ((dirty and 0x2db) == 146 && contentComposer.skipping) {
                    contentComposer.skipToGroupEnd()
                } else {
                    val devices = setDividerEndVisibility.write(read().`MediaBrowserCompat$CustomActionResultReceiver`(), null, contentComposer, 8, 1)
                    // The shift moves the scope bits into 0x70 and the padding bits into 0x380,
                    // matching their second and third argument positions. For example, dirty 36
                    // becomes 288, giving 32 and 256.
                    val shifted = dirty shl 3
                    `WindowInsetsCompat$Impl29`.`MediaBrowserCompat$CustomActionResultReceiver`(
                        null, scope, padding, false, null, null, null, false,
                        DeviceListContent(this@CorrectionInfo, devices),
                        contentComposer, (shifted and 0x70) or (shifted and 0x380), 249
                    )
                }
            },
            composer,
            1573254,
            50
        )

        // Every action from the view model is routed to handleBackAction.
        ScriptHandlerBoundaryInterface.RemoteActionCompatParcelizer(read(), ::handleBackAction, composer, 8)

        // When QueueItem() returns a value, the callback re-runs this method with bit 0 of value
        // forced on. When it returns null, nothing is registered.
        composer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
            write(nextComposer, isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(value or 1))
        }
    }

    /**
     * Handle actions of the view model.
     */
    private fun handleBackAction(keyType: keyType) {
        // Only CustomAction is acted on; any other keyType value is ignored.
        when (keyType) {
            is CustomAction -> {
                provide.onPanelClosed.read(ActivityResult(), keyType.read())
            }
        }
    }

    /**
     * Item that clears the selected device.
     */
    internal fun write(scope: setNestedScrollingEnabled, refresh: Composer, value: Int) {
        val composer = refresh.`MediaBrowserCompat$CustomActionResultReceiver`(1383139990)
        // The selection and the search state are both read as states, so this item follows their
        // changes.
        val selected = setDividerEndVisibility.write(read().write(), null, composer, 8, 1)
        // While searching, the item is disabled and not clickable, because both flags are negated.
        val searchState = setDividerEndVisibility.write(read().`MediaBrowserCompat$ItemReceiver`(), null, composer, 8, 1)
        setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(
            ContentCaptureContext.write_4.write(),
            ContentCaptureContext.write_4.IconCompatParcelizer(),
            ContentCaptureContext.write_4.`MediaBrowserCompat$CustomActionResultReceiver`(),
            composableLambda(composer, 1705698335, true, EmptyCheckHandler(selected)),
            0.0f,
            !searchState.IconCompatParcelizer().IconCompatParcelizer(),
            setOnScrollChangeListener.read(
                scope,
                ParentSizeElement.read(
                    Modifier,
                    !searchState.IconCompatParcelizer().IconCompatParcelizer(),
                    null,
                    null,
                    { read().`MediaBrowserCompat$CustomActionResultReceiver`(null as Reflector?) },
                    6,
                    null
                ),
                null,
                1,
                null
            ),
            composer,
            3510,
            16
        )
        composer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
            write(scope, nextComposer, isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(value or 1))
        }
    }

    /**
     * Item of a single device.
     */
    internal fun DeviceItem(scope: setNestedScrollingEnabled, device: Reflector, refresh: Composer, value: Int) {
        val composer = refresh.`MediaBrowserCompat$CustomActionResultReceiver`(1519351180)
        val selected = setDividerEndVisibility.write(read().write(), null, composer, 8, 1)
        val connectionState = setDividerEndVisibility.write(read().read(), null, composer, 8, 1)
        val searchState = setDividerEndVisibility.write(read().`MediaBrowserCompat$ItemReceiver`(), null, composer, 8, 1)

        // remembered text of the indicating dots
        composer.RemoteActionCompatParcelizer(-492369756)
        // The state is created only when the slot returns the empty sentinel. Later calls reuse
        // the stored state, so the dots keep their text.
        var remembered = composer.initViewTreeOwners()
        if (remembered === Composer.Empty) {
            remembered = setDividerEndVisibility.write("", null, 2, null)
            composer.write(remembered)
        }
        composer.MediaDescriptionCompat()
        @Suppress("UNCHECKED_CAST")
        val dots = remembered as MutableState<String>

        val headline = composableLambda(composer, -699026070, true, ConnectingContent(device))
        val supporting = composableLambda(composer, -526611989, true, StatusContent(device, connectionState, selected, dots))
        val leading = composableLambda(composer, -354197908, true, DialogItemsAction(device))
        val trailing = composableLambda(composer, 582967957, true, MenuItemsBuilder(device, selected, this))
        val elevation = getSafeBrowsingPrivacyPolicyUrl.RemoteActionCompatParcelizer()
        // While searching, only the selected device stays enabled, matched by write(). Otherwise
        // every device is enabled.
        val enabled = if (searchState.IconCompatParcelizer().IconCompatParcelizer()) {
            val current = selected.IconCompatParcelizer()
            current != null && current.write() == device.write()
        } else {
            true
        }
        val modifier = Modifier
        // Same rule as enabled: during a search, only the selected device can be tapped.
        val clickable = if (searchState.IconCompatParcelizer().IconCompatParcelizer()) {
            val current = selected.IconCompatParcelizer()
            current != null && current.write() == device.write()
        } else {
            true
        }
        setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(
            headline, supporting, leading, trailing, elevation, enabled,
            setOnScrollChangeListener.read(
                scope,
                ParentSizeElement.read(
                    modifier, clickable, null, null,
                    { read().`MediaBrowserCompat$CustomActionResultReceiver`(device) },
                    6, null
                ),
                null,
                1,
                null
            ),
            composer,
            3510,
            0
        )

        // animate dots while the selected device connects
        val current = selected.IconCompatParcelizer()
        // The job receives whether this device is selected, along with the connection state, and
        // updates dots from them.
        getProfiles.IconCompatParcelizer(
            current != null && current.write() == device.write(),
            connectionState.IconCompatParcelizer(),
            ConnectingJob(device, selected, connectionState, dots),
            composer,
            512
        )

        composer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
            DeviceItem(scope, device, nextComposer, isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(value or 1))
        }
    }

    companion object {

        /**
         * Every call shows a new fragment instance.
         */
        fun show(activity: setCloseIconEnabled) {
            getGroup.read(CorrectionInfo(), activity, null, 2, null)
        }
    }

    class CustomAction(private val device: Reflector) : keyType {

        fun read(): Reflector {
            return device
        }

        /**
         * Equality and hash use only device, so two actions for the same device compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is CustomAction) {
                return false
            }
            return device == other.device
        }

        override fun hashCode(): Int {
            return device.hashCode()
        }

        override fun toString(): String {
            return "OpenSensorSettings(device=$device)"
        }
    }
}
