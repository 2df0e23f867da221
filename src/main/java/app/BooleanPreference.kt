package app

import o.BaseActivity
import o.Creators as ViewCreators
import o.NumberParser
import o.PreferenceBase

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.R

open class BooleanPreference(
    title: Int = R.string._empty,
    summary: Int = R.string._empty,
    key: String,
    defValue: Boolean,
    creators: ViewCreators = ViewCreators.defaultInstance()
) : PreferenceBase<Boolean>(
    titleRes = title, summaryRes = summary, key = key, defValue = defValue
), Preference.OnPreferenceChangeListener {

    /**
     * The secondary constructor delegates here, so the creators are set for both constructors.
     */
    init {
        // set local view creators instance
        setCreators(creators)
    }

    /**
     * Constructor with just basic information.
     *
     * @param creators creators referencing particular view
     * @param key preference key
     * @param value preference value
     */
    @JvmOverloads
    constructor(key: String, value: Boolean, creators: ViewCreators = ViewCreators.defaultInstance())
            : this(R.string._empty, R.string._empty, key, value, creators)

    override fun createPreference(
        activity: BaseActivity,
        group: PreferenceGroup
    ): Preference = PreferenceFactory.addTogglePreference(
        context = activity,
        group = group,
        key = key,
        title = title,
        summary = getSummaryText(),
        defValue = value,
        listener = this
    )

    override fun attachTo(creators: ViewCreators, fab: Boolean) {
        updateValue(creators.resolve(key, value), false, fab)
    }

    override fun addTo(creators: ViewCreators) {
        // Stores valueToStore under this preference's key.
        creators.add(key, valueToStore)
    }

    /**
     * Method to switch current value from `true` to `false`
     * or from `false` to `true`.
     */
    fun toggle() {
        // Reads the current value, then stores its negation.
        updateValue(!value, false, true)
    }

    /**
     * The result of updateValue decides whether the preference accepts the change. Returning false
     * keeps the old value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean
            = updateValue(NumberParser.parseBoolean(newValue), false, true)
}
