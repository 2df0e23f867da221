/*
 * A modifier node that forwards start and cancel messages to an optional target held in
 * channelFlow. It remembers the last start message in channel so that each start can later be
 * paired with a matching cancel. update(true) cancels any pending start and sends a new one. For
 * example, two calls in a row send start1, cancel(start1), start2. update(false) cancels the
 * pending start. setDuration cancels against the old target before it switches.
 */
package o

import androidx.compose.ui.Modifier

import kotlinx.coroutines.launch

internal class ParcelableSnapshotMutableLongState(duration: setTransitionDuration?) :
    Modifier.RemoteActionCompatParcelizer() {
    private var channel: setDelayedApplicationOfInitialState.read? = null
    private var channelFlow: setTransitionDuration? = duration

    fun update(z: Boolean) {
        val loadable = channelFlow
        // With no target, update sends nothing and leaves channel untouched.
        if (loadable != null) {
            if (z) {
                val touchMessageChannel = channel
                if (touchMessageChannel != null) {
                    dispatch(loadable,
                        setDelayedApplicationOfInitialState.CustomActionResultReceiver(
                            touchMessageChannel))
                    // Cleared before the new start is created, so channel never refers to a start
                    // that has already been cancelled.
                    channel = null
                }
                val start = setDelayedApplicationOfInitialState.read()
                dispatch(loadable, start)
                channel = start
            } else {
                val touchMessageChannel = channel
                if (touchMessageChannel != null) {
                    val cancel = setDelayedApplicationOfInitialState.CustomActionResultReceiver(
                        touchMessageChannel)
                    dispatch(loadable, cancel)
                    channel = null
                }
            }
        }
    }

    fun setDuration(loadable: setTransitionDuration?) {
        val loadable2 = channelFlow
        // Setting the same target again is a no-op and keeps the pending start alive.
        if (loadable2 != loadable) {
            release()
            channelFlow = loadable
        }
    }

    private fun release() {
        val loadable = channelFlow
        if (loadable != null) {
            val touchMessageChannel = channel
            if (touchMessageChannel != null) {
                val cancel = setDelayedApplicationOfInitialState.CustomActionResultReceiver(
                    touchMessageChannel)
                // Sent with loadable.read directly rather than through dispatch, so the cancel
                // reaches the old target before channelFlow is replaced.
                loadable.read(cancel)
            }
        }
        // Cleared even when there is no target, so a stale start is never cancelled later against
        // a new target.
        channel = null
    }

    private fun dispatch(loadable: setTransitionDuration, message: setInteractionEnabled) {
        // When the check is false, the message is delivered at once through read; otherwise it
        // goes through the other method inside a coroutine launched on ParcelableVolumeInfo().
        if (!addOnPictureInPictureModeChangedListener()) {
            loadable.read(message)
        } else {
            ParcelableVolumeInfo().launch {
                loadable.`MediaBrowserCompat$CustomActionResultReceiver`(message)
            }
        }
    }
}
