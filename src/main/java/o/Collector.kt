/*
 * Defines settings whose values are loaded from and saved into a holder and shown as preferences.
 * Collector routes inject and release through overridable readHolder and writeHolder hooks. When
 * it creates its preference, it attaches a click handler that first asks a guard, through a class
 * resolved at runtime, whether access is allowed. If access is refused, the guard is given a
 * message and the activity and nothing more happens; otherwise the setting and preference are
 * bound to a host, which is then shown. Registry is a Long-valued setting edited through a signed
 * numeric text field and stored under its key.
 */
package o

import android.media.AudioTrack
import android.os.Process
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import o.AppSettings as Holder
import o.Setting.Kind

/**
 * Base setting whose values are read from and released to a [Holder] and whose
 * preference is handled by a [PreferenceHost].
 */
abstract class Collector(
    @StringRes
    nameRes: Int,
    @StringRes
    descRes: Int,
    key: String
) : Setting<Kind>(nameRes, descRes, key, Kind.OTHER) {

    /**
     * By default, reading and writing the holder go to load and save; subclasses override these
     * hooks to change what inject and release do.
     */
    protected open fun readHolder(holder: Holder) = load(holder)
    protected open fun writeHolder(holder: Holder) = save(holder)

    /**
     * Get host that displays this setting.
     * @param activity calling activity
     * @return host or null
     */
    protected open fun getPreferenceHost(activity: BaseActivity): PreferenceHost<*>? = createPage(activity)

    /**
     * Page that edits this setting.
     * @param host activity the page is shown in
     * @return page or null
     */
    open fun createPage(host: PageHost): SettingsPage<*>? = null

    /**
     * Inject data from holder
     * @param holder data holder
     */
    override fun inject(holder: Holder, isDefault: Boolean) {
        readHolder(holder)
        // onInjected runs only after readHolder, so it sees the freshly loaded values; isDefault
        // is passed through unchanged.
        onInjected(isDefault)
    }

    /**
     * Release injected data
     * @param holder data holder
     */
    override fun release(holder: Holder) {
        writeHolder(holder)
    }

    /**
     * Create preference
     * @param activity calling fragment activity
     * @return created preference
     */
    override fun createPreference(activity: BaseFragmentActivity, group: PreferenceGroup): Preference {
        // initialize from definition
        val pref = createPreferenceEx(activity)
        // The new preference is filled from this setting's definition before the click listener
        // and any host binding are attached.
        readPreference(pref, group)

        pref.setOnClick {
            handleClick(activity, pref)
        }

        (activity.supportFragmentManager.findFragmentByTag(key)
            as? PreferenceHost<*>)?.also {
            // A PreferenceHost fragment already attached under this setting's key is rebound to
            // this setting and the newly created preference.
            it.bind(this, pref)
        }

        // return preference
        return pref
    }

    open fun createPreferenceEx(activity: BaseActivity): PreferenceEx {
        return PreferenceEx(activity)
    }

    /**
     * Runs the same click path without a displayed preference, using a fresh PreferenceEx that is
     * never added to a group.
     */
    fun performClick(activity: BaseActivity) {
        // get preference
        val pref = PreferenceEx(activity)

        handleClick(activity, pref)
    }

    private fun handleClick(activity: BaseActivity, pref: Preference): Boolean {
        // query the guard through a class resolved at runtime
        val guard = accessGuard()
        // A class is resolved through ClassLookup from three computed arguments, and a no-argument
        // method of it is invoked reflectively on the guard; the result must be a Boolean. A
        // failure is rethrown as its cause when one exists, so an exception thrown inside the
        // guard method surfaces directly instead of wrapped.
        val allowed = try {
            (ClassLookup.resolve(TextUtils.indexOf("", "") + 12,
                (53181 - (Process.myTid() shr 22)).toChar(),
                9 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                .invoke(guard) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // When access is refused, a message naming the key is passed with the activity to another
        // reflectively resolved guard method, and false is returned without binding or showing any
        // host.
        if (!allowed) {
            val guardForMessage = accessGuard()
            val message = "Pref '$key'"
            try {
                val minVolume = AudioTrack.getMinVolume()
                // The argument is shifted by the sign of a runtime value: 11 when it is positive,
                // 12 when zero and 13 when negative.
                val index = 12 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                val code = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 53181).toChar()
                val complexToFloat = TypedValue.complexToFloat(0)
                (ClassLookup.resolve(index, code,
                    9 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer", String::class.java, BaseActivity::class.java)
                    .invoke(guardForMessage, message, activity)
                // job done
                return false
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // get preference controller
        val prefDataController = getPreferenceHost(activity)

        // A null host means there is nothing to show, yet true is still returned.
        prefDataController?.also {
            it.bind(this, pref)
            PrefUtils.showHost(it, activity, key)
        }

        return true
    }

    /**
     * Long-valued setting that attaches to its holder on construction, is edited as text and is
     * persisted under its key.
     */
    class Registry(
        @StringRes
        nameRes: Int,
        @StringRes
        descRes: Int,
        key: String,
        default: Long,
        holder: Holder
    ) : Setting<Long>(nameRes, descRes, key, default), Preference.OnPreferenceChangeListener {


        companion object {
            const val KIND = 0
        }

        /**
         * Uses the empty string resource for both name and description and falls back to the
         * default holder.
         */
        constructor(key: String, default: Long, holder: Holder = Holder.getDefault())
            : this(R.string._empty, R.string._empty, key, default, holder)

        init {
            attachHolder(holder)
        }

        override fun createPreference(activity: BaseFragmentActivity, group: PreferenceGroup): Preference {
            // The current value is shown as text, the field accepts signed integers, and this
            // object receives the change callbacks.
            return PrefFactory.createEditTextPreference(activity,
                group,
                title,
                getDescription(),
                key,
                value.toString(),
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED,
                this)
        }

        override fun inject(holder: Holder, isDefault: Boolean) {
            val inputValue = holder.load(
                key, value)
            updateValue(inputValue, false, isDefault)
        }

        override fun release(holder: Holder) {
            holder.store(
                key, valueToStore)
        }

        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            // The text is parsed to a Long and applied as a non-default change; the Boolean from
            // updateValue tells the preference whether to accept the new text.
            val valueNum = NumberParser.parseLong(newValue)
            return updateValue(valueNum, isDefault = false, isInit = true)
        }
    }
}
