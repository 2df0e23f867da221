/*
 * Builds a composable list entry for one caster by calling setForceDarkBehavior with a fixed icon,
 * a description block and a trailing actions row. The description and the actions are built only
 * while the params read through setWebChromeClient.read are non-null; otherwise the description
 * slot gets null and the row stays empty. The description lists name, mount point and status, and
 * styles them differently when the state is CONNECTED. The play/stop button and the one-item
 * overflow menu hand their work to client.
 */
package o

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda

import androidx.compose.runtime.MutableState

import com.dradenia.android.library.ntrip.service.model.NtripCasterParams

/**
 * params and state are read on every composition and again inside click handlers, so each render
 * and each click sees their current values; colors holds the text written after the status.
 */
class PlaybackStateLambda(private val params: setKeyline<NtripCasterParams?>, private val state: setKeyline<ModelSection.IconCompatParcelizer>, private val colors: MutableState<String>, private val client: setWebChromeClient) : Function3<setOnConstraintsChanged, Composer, Int, Unit> {
    override fun invoke(scope: setOnConstraintsChanged, composer: Composer, changed: Int) {
        // Skip when nothing changed since the last composition
        if ((changed and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        var icon: Function2<Composer, Int, Unit> = setDownloadListener.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$ItemReceiver`()
        // params is read once here for the description, and the actions row reads it again on its
        // own, so each lambda sees the value current when it runs.
        var params2 = setWebChromeClient.read(this.params)
        // Stays null when no params are set, so setForceDarkBehavior then gets no description.
        var desc: Function2<Composer, Int, Unit>? = null
        if (params2 != null) {
            desc = composableLambda(composer, -87709740, true, { c: Composer, i: Int ->
                if ((i and 11) == 2 && c.skipping) {
                    c.skipToGroupEnd()
                } else {
                    // Writes label and value pairs into one text: each label comes from a string
                    // resource and each value follows as ': value' with a newline, e.g. the name
                    // label then ': Base1\n'.
                    setForceDark.RemoteActionCompatParcelizer(onResult.write({ receiver: WebMessageBoundaryInterface.CustomActionResultReceiver ->
                        WebMessageBoundaryInterface.CustomActionResultReceiver.RemoteActionCompatParcelizer(receiver, com.dradenia.locus.core.gis.R.string.name, null, 2, null)
                        WebMessageBoundaryInterface.CustomActionResultReceiver.`MediaBrowserCompat$CustomActionResultReceiver`(receiver, ": " + params2.name + "\n", null, 2, null)
                        WebMessageBoundaryInterface.CustomActionResultReceiver.RemoteActionCompatParcelizer(receiver, com.dradenia.locus.core.gis.R.string.ntr_param_mount_point, null, 2, null)
                        WebMessageBoundaryInterface.CustomActionResultReceiver.`MediaBrowserCompat$CustomActionResultReceiver`(receiver, ": " + params2.mountPoint.name + "\n", null, 2, null)
                        WebMessageBoundaryInterface.CustomActionResultReceiver.RemoteActionCompatParcelizer(receiver, com.dradenia.locus.core.gis.R.string.status, null, 2, null)
                        WebMessageBoundaryInterface.CustomActionResultReceiver.`MediaBrowserCompat$CustomActionResultReceiver`(receiver, ": ", null, 2, null)
                        // Only the CONNECTED state takes the styled branch; every other state
                        // writes the status and the colors text without styles.
                        if (setWebChromeClient.MediaDescriptionCompat(state) == ModelSection.IconCompatParcelizer.CONNECTED) {
                            // When connected, bsh.write on the colors text decides whether the
                            // status gets the style from getRefundedLoCoinMicros read(); the
                            // colors text is styled with write() in either case.
                            if (bsh.write(setWebChromeClient.RemoteActionCompatParcelizer(colors) as CharSequence)) {
                                WebMessageBoundaryInterface.CustomActionResultReceiver.read(receiver, setWebChromeClient.MediaDescriptionCompat(state).write(), getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`.read(), 0L, null, null, null, null, 124, null)
                            } else {
                                WebMessageBoundaryInterface.CustomActionResultReceiver.RemoteActionCompatParcelizer(receiver, setWebChromeClient.MediaDescriptionCompat(state).write(), null, 2, null)
                            }
                            WebMessageBoundaryInterface.CustomActionResultReceiver.RemoteActionCompatParcelizer(receiver, setWebChromeClient.RemoteActionCompatParcelizer(colors), getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`.write(), 0L, null, null, null, null, 124, null)
                        } else {
                            WebMessageBoundaryInterface.CustomActionResultReceiver.RemoteActionCompatParcelizer(receiver, setWebChromeClient.MediaDescriptionCompat(state).write(), null, 2, null)
                            WebMessageBoundaryInterface.CustomActionResultReceiver.`MediaBrowserCompat$CustomActionResultReceiver`(receiver, setWebChromeClient.RemoteActionCompatParcelizer(colors), null, 2, null)
                        }
                    }), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, c, isAlgorithmicDarkeningAllowed.write, 0, 4094)
                }
            }) as Function2<Composer, Int, Unit>
        }
        // The fourth argument is the actions row; its lambda runs its own skip check and draws
        // nothing while params are null.
        setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(icon, desc, setDownloadListener.`MediaBrowserCompat$CustomActionResultReceiver`.MediaDescriptionCompat(), composableLambda(composer, -805781842, true, { insets: RowScope, c: Composer, i: Int ->
            if ((i and 81) == 16 && c.skipping) {
                c.skipToGroupEnd()
            } else {
                val casterParams = setWebChromeClient.read(this.params)
                if (casterParams != null) {
                    // isPlaying only picks the icon: ic_play while it is false, ic_stop while it
                    // is true.
                    val isPlaying = setWebChromeClient.MediaDescriptionCompat(state).IconCompatParcelizer()
                    // The click handler reads the state again instead of using isPlaying, so it
                    // acts on the value at click time rather than the one from the last
                    // composition.
                    WebSettingsBoundaryInterface.IconCompatParcelizer(getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver(if (!isPlaying) com.dradenia.locus.core.gis.R.drawable.ic_play else com.dradenia.locus.core.gis.R.drawable.ic_stop, null, null, 6, null), false, null, null, {
                        // Starts the connection when idle, stops it otherwise
                        if (!setWebChromeClient.MediaDescriptionCompat(state).IconCompatParcelizer()) {
                            // casterParams is the value captured when this row was composed, not a
                            // fresh read at click time.
                            client.read().read(casterParams)
                        } else {
                            NamespaceDecorator.instance.`MediaBrowserCompat$ItemReceiver`()
                        }
                    }, c, getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver.RemoteActionCompatParcelizer, 14)
                    // The overflow menu holds a single item labelled with change_mount_point;
                    // selecting it passes client.ActivityResult(), this row's params and
                    // client.read().PlaybackStateCompat() to isSection.onPanelClosed.write.
                    WebSettingsBoundaryInterface.`MediaBrowserCompat$CustomActionResultReceiver`(getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver(com.dradenia.locus.core.gis.R.drawable.ic_more_ver, null, null, 6, null), listOf(getWillSuppressErrorPage.read(0, isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.change_mount_point), false, {
                        isSection.onPanelClosed.write(client.ActivityResult(), casterParams, client.read().PlaybackStateCompat())
                    }, 5, null)), false, null, null, c, getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver.RemoteActionCompatParcelizer or (getWillSuppressErrorPage.read.read shl 3), 28)
                }
            }
        }) as Function3<RowScope, Composer, Int, Unit>, getSafeBrowsingPrivacyPolicyUrl.RemoteActionCompatParcelizer(), false, null, composer, 3462, 96)
    }
}
