package o

import android.text.InputType
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import app.PreferenceFactory
import com.dradenia.android.library.core.R

/**
 * Preference holding an integer value.
 */
open class IntPreference : PreferenceBase<Int>, Preference.OnPreferenceChangeListener {

    /**
     * Constructor.
     * @param titleRes ID of string resource to be used as preference title.
     * @param summaryOnRes ID of string resource to be used as preference summary.
     * @param key unique identifier of preference used for persistent record
     * in local storage.
     * @param defValue default value of preference.
     * @param creators reference to creators instance, that should be used by
     * this value to save option.
     */
    constructor(
        @StringRes titleRes: Int,
        @StringRes summaryOnRes: Int,
        key: String,
        defValue: Int,
        creators: Creators = Creators.defaultInstance(),
    ) : super(titleRes, summaryOnRes, key, defValue) {
        // set creators
        setCreators(creators)
    }

    /**
     * Constructor.
     * @param key unique identifier of preference used for persistent record
     * in local storage.
     * @param defValue default value of preference.
     * @param creators reference to creators instance, that should be used by
     * this value to save option.
     */
    constructor(
        key: String,
        defValue: Int,
        creators: Creators = Creators.defaultInstance()
    ) : this(R.string._empty, R.string._empty, key, defValue, creators)

    /**
     * Create preference screen object based on current data set and activity.
     * @param activity host activity.
     * @return created preference instance.
     */
    override fun createPreference(
        activity: BaseActivity,
        parent: PreferenceGroup
    ): Preference {
        // The signed number input type lets the user enter negative values. The current value is
        // shown as its decimal string.
        return PreferenceFactory.addEditTextPreference(
            activity, parent, title,
            getSummaryText(), key, value.toString(),
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED,
            this
        )
    }

    /**
     * Attach this value to passed creators so if in there any value exists (or
     * in other words was registered by value with same keyString), current
     * value of this preference would be fully updated to avoid loss of
     * information.
     * @param creators reference to creators object that should be checked.
     * @param updateOnly if set to false, if provided creators don't contain
     * equal element, this value is NOT registered.
     */
    override fun attachTo(creators: Creators, updateOnly: Boolean) {
        // The current value is passed as the default, so it is kept when the creators hold no
        // entry under this key.
        updateValue(creators.resolve(key, value), false, updateOnly)
    }

    /**
     * Add passed presence object to selected database.
     * @param creators reference to database where object should be registered.
     */
    override fun addTo(creators: Creators) {
        // Stores valueToStore under this preference's key.
        creators.add(key, valueToStore)
    }

    /**
     * Callback method to be invoked when a Preference has been changed by the
     * user. This gives the PreferenceGroup an opportunity to veto a change
     * using the newValue.
     *
     * @param preference The changed Preference.
     * @param newValue   The new value of the Preference.
     * @return True to update the state of the Preference with the new value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // get preference value and store
        val entry = ValueParser.parse(newValue)
        // The raw value from the preference UI is parsed first, and the result of updateValue
        // decides whether the change is accepted.
        return updateValue(entry, false, true)
    }
}
