/*
 * Translates hardware key presses into app actions through one shared table keyed by key code and
 * shift state. refreshKeys empties the table and refills it according to the hardware control
 * preference. It uses either custom bindings parsed from per-action preferences or one of two
 * fixed layouts. handleKeyEvent looks up each incoming event in the table and consumes every
 * matched event. It runs the bound action only on key release, and for actions flagged to need the
 * app in front, only while the activity is resumed and its drawer is hidden.
 */
package o

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import com.dradenia.locus.core.R
import app.ControlActions
import java.util.Hashtable
import app.Logger4

object HardwareKeyHandler {

    /**
     * The map to convert hardware keys into Locus inner actions
     */
    private val keyMap = Hashtable<KeyAction, LocusAction>()

    @JvmField
    val KEY_COUNT: Int = 8

    init {
        // Fills the table on first access to the object, so handleKeyEvent can match keys before
        // any refresh method is called explicitly.
        refreshKeys()
    }

    /** The same as [refreshKeys]: the setting of the hardware control changed. */
    fun refreshConfig() = refreshKeys()

    /** The same as [refreshKeys]: a key binding setting changed. */
    fun reloadSettings() = refreshKeys()

    /**
     * Assign hard buttons actions according to the settings.
     */
    fun refreshKeys() {
        // reset all actions actually stored
        clearKeys()

        val l = LogCategory.default
        // The message is built only when the default category accepts DEBUG, so disabled logging
        // costs no string formatting.
        if (l.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(l, null),
                    "refreshKeys(), pref: ${PrefsRegistry.hardwareControl.resolveValue()}")
        }

        val pref = PrefsRegistry.hardwareControl.resolveValue()
        // A preference matching none of the three values leaves the table empty after clearKeys,
        // so every key then makes handleKeyEvent return false.
        when {
            // by settings
            pref == ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CUSTOM) -> {
                registerCustom()
            }

            // carpteiter keys
            pref == ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CARPTEITER) -> {
                registerCarpteiter()
            }

            // WunderLINQ keys
            pref == ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_WUNDERLINQ) -> {
                registerWunderlinq()
            }
        }
    }

    /**
     * Assign keys from preference Registry
     */
    private fun registerCustom() {
        // The boolean is stored as the action's appActive flag; the screen on/off toggle passes
        // false so it still fires when the activity is not resumed or the drawer is open.
        bindPreferenceKeys(HardwareButtonPrefs.centerToggle(), true) { ControlActions.mapCenterToggle() }
        bindPreferenceKeys(HardwareButtonPrefs.screenOnOffToggle(), false) { ControlActions.screenOnOffToggle() }
        bindPreferenceKeys(HardwareButtonPrefs.gpsOnOffToggle(), true) { ControlActions.gpsToggle() }
        bindPreferenceKeys(HardwareButtonPrefs.rotateToggle(), true) { ControlActions.mapRotateToggle() }
        bindPreferenceKeys(HardwareButtonPrefs.zoomIn(), true) { ControlActions.zoomIn() }
        bindPreferenceKeys(HardwareButtonPrefs.zoomOut(), true) { ControlActions.zoomOut() }
        bindPreferenceKeys(HardwareButtonPrefs.screenLockToggle(), true) { ControlActions.screenLockToggle() }
    }

    /**
     * Assign carpteiter keys
     */
    private fun registerCarpteiter() {
        addKeys(arrayOf(KeyAction(KeyEvent.KEYCODE_C)), true) { ControlActions.mapCenterToggle() }
        addKeys(arrayOf(KeyAction(KeyEvent.KEYCODE_D)), false) { ControlActions.screenOnOffToggle() }
        addKeys(arrayOf(KeyAction(KeyEvent.KEYCODE_G)), true) { ControlActions.gpsToggle() }
        addKeys(arrayOf(KeyAction(KeyEvent.KEYCODE_R)), true) { ControlActions.mapRotateToggle() }
        // EQUALS is registered with shift set, so a plain equals press without shift does not
        // match this binding.
        addKeys(arrayOf(
                KeyAction(KeyEvent.KEYCODE_PLUS),
                KeyAction(KeyEvent.KEYCODE_VOLUME_UP),
                KeyAction(KeyEvent.KEYCODE_EQUALS, true),
                KeyAction(KeyEvent.KEYCODE_NUMPAD_ADD)),
                true) { ControlActions.zoomIn() }
        addKeys(arrayOf(
                KeyAction(KeyEvent.KEYCODE_MINUS),
                KeyAction(KeyEvent.KEYCODE_VOLUME_DOWN),
                KeyAction(KeyEvent.KEYCODE_NUMPAD_SUBTRACT)),
                true) { ControlActions.zoomOut() }
    }

    /**
     * Assign keys registered for WunderLINQ + support of using Use The Datagrid application
     */
    private fun registerWunderlinq() {
        addKeys(arrayOf(KeyAction(KeyEvent.KEYCODE_C)), true) { ControlActions.mapCenterToggle() }
        addKeys(arrayOf(KeyAction(KeyEvent.KEYCODE_D)), false) { ControlActions.screenOnOffToggle() }
        addKeys(arrayOf(KeyAction(KeyEvent.KEYCODE_G)), true) { ControlActions.gpsToggle() }
        addKeys(arrayOf(KeyAction(KeyEvent.KEYCODE_R)), true) { ControlActions.mapRotateToggle() }
        addKeys(arrayOf(
                KeyAction(KeyEvent.KEYCODE_PLUS),
                KeyAction(KeyEvent.KEYCODE_VOLUME_UP),
                KeyAction(KeyEvent.KEYCODE_EQUALS, true),
                KeyAction(KeyEvent.KEYCODE_BUTTON_B),
                KeyAction(KeyEvent.KEYCODE_DPAD_UP)),
                true) { ControlActions.zoomIn() }
        addKeys(arrayOf(
                KeyAction(KeyEvent.KEYCODE_MINUS),
                KeyAction(KeyEvent.KEYCODE_VOLUME_DOWN),
                KeyAction(KeyEvent.KEYCODE_BUTTON_A),
                KeyAction(KeyEvent.KEYCODE_DPAD_DOWN)),
                true) { ControlActions.zoomOut() }

        // Unlike the other bindings, ESCAPE does not build a JSON task; it launches an external
        // view intent for the datagrid URI using the calling activity.
        addKeysWithCallback(arrayOf(KeyAction(KeyEvent.KEYCODE_ESCAPE)), true) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("wunderlinq://datagrid")
            // Only on Android N or later while in multi-window mode is the launch requested beside
            // the current window.
            if (Android.SDK_N && it.isInMultiWindowMode) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
            }
            // When no installed app resolves the intent, only a warning is logged; the key is
            // still consumed by handleKeyEvent.
            if (intent.isExistingApp()) {
                ActivityLauncher.startActivity(it, intent, catchErrors = true)
            } else {
                val l = LogCategory.default
                if (l.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(l, null),
                            "setActionsWunderlinq(), Wunderlinq app not detected so unable to handle ESCAPE event")
                }
            }
        }
    }

    /**
     * Bind based on the parsed preference
     */
    private fun bindPreferenceKeys(pref: ValuePref, onResume: Boolean, task: () -> JsonObject) {
        val keys = ActionValues("")
        keys.setValue(pref.resolveValue())
        // Each parsed item supplies a key code and shift state, so one preference can bind several
        // keys to the same action.
        val items = keys.parse()
        for (item in items) {
            val action = KeyAction(item.keyCode, item.shift)
            // A key already in the table is overwritten, so if two preferences name the same key,
            // the binding made later in registerCustom wins.
            keyMap[action] = LocusAction(onResume) {
                // task() runs when the action is invoked, not when it is bound, so the JSON
                // reflects the state at key release.
                NodeWriter.handleTasks(it, task())
            }
        }
    }

    private fun addKeys(keys: Array<KeyAction>, onResume: Boolean, task: () -> JsonObject) {
        for (key in keys) {
            keyMap[key] = LocusAction(onResume) {
                NodeWriter.handleTasks(it, task())
            }
        }
    }

    /**
     * The callback gets the activity directly and bypasses NodeWriter.handleTasks.
     */
    private fun addKeysWithCallback(keys: Array<KeyAction>, onResume: Boolean, callback: (lma: BaseActivity) -> Unit) {
        for (key in keys) {
            keyMap[key] = LocusAction(onResume) {
                callback(it)
            }
        }
    }

    /**
     * Clear all actions from the array
     */
    private fun clearKeys() {
        keyMap.clear()
    }

    /**
     * Handle key event received from the Locus Map activity.
     * @param ev key event to evaluate
     * @param p parent activity
     * @return `false` if the action was not handled
     */
    fun handleKeyEvent(ev: KeyEvent, p: BaseActivity): Boolean {
        val l = LogCategory.default
        if (l.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(l, null),
                    "handleEvent($ev, $p), action: ${findAction(ev)}")
        }

        val action = findAction(ev)
        return if (action != null) {
            // Example: with appActive true and the drawer open, the event is still reported as
            // handled but nothing runs; with appActive false it runs regardless of activity state.
            if (!action.appActive || (p.isActivityInOnResume() && !p.isDrawerVisible())) {
                // Down events and repeats of a bound key are consumed without effect, so the
                // action fires once per press, on release.
                if (ev.action == KeyEvent.ACTION_UP) {
                    // finally run the callback
                    action.action.invoke(p)
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Find a Locus inner action inside the list.
     * @param ev key event to evaluate
     * @return found action or `null` if not found
     */
    private fun findAction(ev: KeyEvent): LocusAction? {
        // Matches on key code and shift state only; other modifiers such as ctrl or alt are not
        // compared.
        for (ga in keyMap.keys) {
            if (ga.keyEvent == ev.keyCode &&
                    ga.shift == ev.isShiftPressed) {
                return keyMap[ga]
            }
        }
        return null
    }

}
