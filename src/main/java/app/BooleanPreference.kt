package app

import o.BaseActivity

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.R

open class BooleanPreference(
    titleRes: Int = R.string._empty,
    summaryRes: Int = R.string._empty,
    key: String,
    value: Boolean,
    creators: ViewCreators = ViewCreators.default()
) : PreferenceBase<Boolean>(
    titleRes = titleRes, summaryRes = summaryRes, key = key, value = value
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
    constructor(key: String, value: Boolean, creators: ViewCreators = ViewCreators.default())
            : this(R.string._empty, R.string._empty, key, value, creators)

    override fun createPreference(
        activity: BaseActivity,
        group: PreferenceGroup
    ): Preference = PreferenceFactory.create(
        context = activity,
        group = group,
        key = key,
        title = title,
        summary = resolveSummary(),
        value = value,
        listener = this
    )

    override fun bindTo(creators: ViewCreators, fab: Boolean) {
        updateValue(creators.addBoolean(title, value), false, fab)
    }

    override fun addToCreators(creators: ViewCreators) {
        // Only the title and description are added here, without a boolean control.
        creators.addItem(title, description)
    }

    /**
     * Method to switch current value from `true` to `false`
     * or from `false` to `true`.
     */
    fun toggle() {
        // Reads the current value through resolveValue, then stores its negation.
        updateValue(!resolveValue())
    }

    /**
     * The result of updateValue decides whether the preference accepts the change. Returning false
     * keeps the old value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean
            = updateValue(NumberParser.parseBoolean(newValue), false, true)
}
