package o

import androidx.compose.runtime.MutableState

/**
 * State of a running animation.
 */
class AnimationProgress<T, V : setSwitchTextAppearance>(
        state: T,
        private val radius: setRadius<T, V>,
        appearance: V,
        frameTime: Long,
        private val secondary: T,
        val startTime: Long,
        flag: Boolean,
        private val onComplete: () -> Unit) {

    /** Holder of the current value */
    private val state: MutableState = setDividerEndVisibility.write(state, null, 2, null)

    /** Copy of the given appearance vector */
    var appearance: V = setTextOn.write(appearance)

    var frameTime: Long = frameTime

    /** Animator last run value */
    var lastValue: Long = Long.MIN_VALUE

    /** Holder of the flag that is cleared by [reset] */
    private val flag: MutableState = setDividerEndVisibility.write(flag, null, 2, null)

    @Suppress("UNCHECKED_CAST")
    var stateValue: T
        get() = state.IconCompatParcelizer() as T
        set(value) = state.write(value)

    var flagValue: Boolean
        get() = flag.IconCompatParcelizer() as Boolean
        set(value) = flag.write(value)

    /**
     * Value converted from [appearance] by [radius].
     */
    fun item(): T {
        // The function from radius runs on every call, so the result is not cached.
        return radius.`MediaBrowserCompat$CustomActionResultReceiver`().invoke(appearance)
    }

    /**
     * The flag is cleared before onComplete runs, so the callback already sees flagValue as false.
     */
    fun reset() {
        flagValue = false
        onComplete.invoke()
    }
}
