/*
 * Holds one typed setting in memory, gates changes on a Boolean returned by a method called
 * reflectively on storedValue, and exposes the value to the settings UI and to coroutine
 * collectors. initialize must run before setValue, which checks the gate first. If the gate is
 * false, setValue may report the refusal and then returns false. Otherwise it updates
 * currentValue, runs the optional updater, optionally calls attachCreators, and then notifies the
 * EventBus, the listeners and onNotified, in that order. resolveValue, valueFlow and getStateFlow
 * read the value back and fall back to defaultValue.
 */
package app
import o.ResourceUtils
import o.Creators
import o.HiddenClasses as ClassTable
import o.SettingsEvents
import o.SettingsHost
import common.SettingsScreen

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn
import java.util.Hashtable
import org.greenrobot.eventbus.EventBus

abstract class BasePreference<T>(
    val titleResId: Int,
    val summaryResId: Int,
    val key: String,
    val defaultValue: T,
    private val params: Hashtable<String, String>? = null
) {
    /**
     * Assigned only by initialize; reading it earlier throws UninitializedPropertyAccessException
     * because it is lateinit.
     */
    lateinit var creators: Creators
        private set

    /**
     * setValue requires this flag to be true and throws IllegalStateException otherwise.
     */
    private var initialized = false
    /**
     * Gates the report made when setValue is refused; setValue's finally block sets it back to
     * true after every call, even one that throws.
     */
    private var canPersist = true
    /**
     * When false, notifyChanged does nothing, whatever its notify argument is.
     */
    private var canNotify = true

    /**
     * Looked up by key when the instance is built; it is the receiver of every reflective call in
     * this class.
     */
    var storedValue: Any = ServiceLocator.valueStore().lookupValue(key)

    /**
     * Starts at defaultValue and changes only through updateCurrentValue, so every change also
     * triggers onValueUpdated.
     */
    protected var currentValue: T = defaultValue
        private set

    open var enabled = true

    private val listeners = ArrayList<OnChangeListener<T>>()

    fun interface OnChangeListener<T> {
        fun onChanged(preference: BasePreference<T>)
    }

    /**
     * Removing first means a listener is held at most once (by equals), so adding it twice does
     * not double its callbacks.
     */
    fun addListener(listener: OnChangeListener<T>) {
        removeListener(listener)
        listeners.add(listener)
    }

    fun removeListener(listener: OnChangeListener<T>) {
        listeners.remove(listener)
    }

    /**
     * Stores and notifies by default, and passes on setValue's result: true if applied, false if
     * the gate refused it.
     */
    fun update(newValue: T) = setValue(newValue = newValue)

    private fun updateCurrentValue(newValue: T) {
        currentValue = newValue
        onValueUpdated()
    }

    open fun onValueUpdated() {}
    open fun onNotified() {}

    /**
     * Stores creators and marks the instance ready, then calls bindCreators(creators, false) only
     * when the reflective gate returns true.
     */
    fun initialize(creators: Creators) {
        this.creators = creators
        initialized = true

        // Methods of the stored value are invoked reflectively on a class resolved at runtime
        val available: Boolean = try {
            (ClassTable.load(
                11 - TextUtils.indexOf("", '0'),
                (Drawable.resolveOpacity(0, 0) + 53181).toChar(),
                9 - ((Process.getThreadPriority(0) + 20) shr 6)
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(storedValue) as Boolean
        } catch (e: Throwable) {
            // Unwraps the reflective wrapper exception so callers see the invoked method's own
            // exception, or the original when it has no cause.
            throw e.cause ?: e
        }

        if (available) {
            bindCreators(creators, false)
        }
    }

    /**
     * Checks run cheapest first. A disabled preference, or one whose value equals the default,
     * returns defaultValue without making the reflective call.
     */
    open fun resolveValue(): T {
        if (!enabled)
            return defaultValue

        // Uses equals, so an equal but distinct instance also counts as the default.
        if (currentValue == defaultValue)
            return defaultValue

        val available: Boolean = try {
            val cpuTime = Process.getElapsedCpuTime()
            (ClassTable.load(
                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 11,
                (53180 - MotionEvent.axisFromString("")).toChar(),
                9 - Color.argb(0, 0, 0, 0)
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(storedValue) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Even a non-default value falls back to defaultValue when the gate returns false.
        return if (available) currentValue else defaultValue
    }

    open fun getSummary(): CharSequence {
        return ""
    }

    /**
     * The summary part is empty unless concise is true; the summary resource text and the enabled
     * flag are always passed to the formatter.
     */
    open fun getDescUi(concise: Boolean = true): CharSequence {
        return DescriptionFormatter.format(
            enabled,
            if (concise) getSummary() else "",
            ResourceUtils.getString(summaryResId)
        )
    }

    /**
     * Calls a reflective read(Int) on storedValue with titleResId; a result that is not a
     * CharSequence throws ClassCastException.
     */
    open fun getTitleText(): CharSequence {
        val target = storedValue
        val resId = titleResId
        try {
            val offset = 12 - View.getDefaultSize(0, 0)
            val minVolume = AudioTrack.getMinVolume()
            return (ClassTable.load(
                offset,
                (53181 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                View.MeasureSpec.getSize(0) + 9
            ) as Class<*>).getMethod("read", Int::class.javaPrimitiveType).invoke(target, resId) as CharSequence
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    fun setValue(
        newValue: T,
        store: Boolean = true,
        notify: Boolean = true,
        updater: (() -> Unit)? = null
    ): Boolean {
        try {
            // Throws before any other work, and the finally block below still runs.
            check(initialized) { "Preference not initialized. Forget to call \"initialize()\"?" }

            val available: Boolean = try {
                (ClassTable.load(
                    ((Process.getThreadPriority(0) + 20) shr 6) + 12,
                    (ExpandableListView.getPackedPositionType(0L) + 53181).toChar(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9
                ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(storedValue) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // On refusal, currentValue is left unchanged and no listener runs; the report is sent
            // only when both notify and canPersist are true.
            if (!available) {
                if (notify && canPersist) {
                    val target = storedValue
                    val message = "Pref '$key'"
                    val host = ServiceLocator.host() as SettingsHost
                    try {
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        (ClassTable.load(
                            13 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1),
                            (53181 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 9
                        ) as Class<*>).getMethod("RemoteActionCompatParcelizer", String::class.java, SettingsHost::class.java)
                            .invoke(target, message, host)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return false
            }

            // Order matters: the value and onValueUpdated come first, so the updater,
            // attachCreators and the listeners all see the new value.
            updateCurrentValue(newValue)
            updater?.invoke()

            // Passing store = false changes only the in-memory value; attachCreators is not
            // called.
            if (store) {
                attachCreators(creators)
            }

            // Passing notify = false makes this a silent update that posts no event and calls no
            // listener.
            notifyChanged(notify)
        } finally {
            canPersist = true
        }
        return true
    }

    /**
     * Posts PrefChanged(key) to the default EventBus, then calls listeners in the order they were
     * added, then onNotified.
     */
    fun notifyChanged(notify: Boolean) {
        if (notify && canNotify) {
            EventBus.getDefault().post(SettingsEvents.PrefChanged(key))

            for (listener in listeners) {
                listener.onChanged(this)
            }

            onNotified()
        }
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun attachCreators(creator: Creators)

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    protected abstract fun bindCreators(creator: Creators, value: Boolean)

    protected abstract fun createPreference(screen: SettingsScreen, parent: PreferenceGroup): Preference

    /**
     * Sends resolveValue() once on collection, then again on each notification; trySend does not
     * suspend, and its result is ignored.
     */
    fun valueFlow(): Flow<T> {
        return callbackFlow {
            trySend(resolveValue())

            val listener = OnChangeListener<T> { preference ->
                trySend(preference.resolveValue())
            }

            addListener(listener)

            // Remove on close
            awaitClose {
                removeListener(listener)
            }
        }
    }

    /**
     * defaultValue is the initial state until the first emission. With WhileSubscribed, the
     * upstream listener is removed once no subscribers remain.
     */
    fun getStateFlow(
        scope: CoroutineScope,
        started: SharingStarted = SharingStarted.WhileSubscribed()
    ): StateFlow<T> = valueFlow().stateIn(scope, started, defaultValue)

    fun updatePreference(screen: SettingsScreen, parent: PreferenceGroup) {
        val preference = createPreference(screen, parent)

        if (!shouldShowPreference) return

        // A disabled preference is always shown as not enabled; otherwise the reflective gate
        // decides.
        val enabledState = if (enabled) {
            try {
                val delayOffset = 12 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                val nanos = SystemClock.elapsedRealtimeNanos()
                (ClassTable.load(
                    delayOffset,
                    (53182 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)).toChar(),
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 9
                ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(storedValue) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            false
        }

        preference.isEnabled = enabledState
    }

    // Utils

    protected fun setupPreference(preference: Preference, parent: PreferenceGroup) {
        preference.setTitle(getTitleText())
        preference.setSummary(getDescUi())
        preference.key = key
        preference.setDefaultValue(defaultValue)

        parent.addPreference(preference)
    }

    /**
     * Never returns null: an empty key, absent params, a missing key or a null value all give "".
     * For example, with params {"a"="1"}, lookupParam("b") returns "".
     */
    protected fun lookupParam(key: String): String {
        if (key.isEmpty()) return ""

        return when {
            params == null || params.size == 0 -> ""
            !params.containsKey(key) -> ""
            else -> params[key] ?: ""
        }
    }

    private var shouldShowPreference = false

    fun hasDefaultCreators(): Boolean {
        // Compares by identity, so an equal but separate Creators instance returns false.
        return this.creators === Creators.defaultInstance()
    }
}
