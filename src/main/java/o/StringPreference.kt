/*
 * Holds a text preference value and also exposes it parsed as Int, Float, Double, Long or a
 * delimited list. Each numeric getter parses resolveValue() on first use and caches the result,
 * with the type's MAX_VALUE as the "not cached" marker. onValueUpdated resets all four markers so
 * that the next read parses again. Edits in the created EditTextPreference flow back through
 * onPreferenceChange into setValue, and bindCreators and attachCreators move the value between a
 * Creators store and this object under key.
 */
package o

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import app.BasePreference
import common.SettingsScreen
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import android.content.Context
import java.util.Hashtable
import java.util.StringTokenizer

/**
 * Preference with a text value that is edited in an {@code EditText}.
 */
open class StringPreference(
    titleRes: Int,
    descRes: Int,
    identifier: String,
    initValue: String,
    nativeHandler: Hashtable<String, String>? = null,
    creators: Creators = Creators.InternalStorage
) : BasePreference<String>(titleRes, descRes, identifier, initValue, nativeHandler),
    Preference.OnPreferenceChangeListener {

    /**
     * Runs for both constructors, because the secondary one delegates to the primary.
     */
    init {
        initialize(creators)
    }

    /**
     * Create preference with an empty title and description.
     *
     * @param identifier unique key for preference
     * @param initValue init (default) value of preference
     */
    constructor(identifier: String, initValue: String, creators: Creators = Creators.InternalStorage)
            : this(R.string._empty, R.string._empty, identifier, initValue, null, creators )

    // cache values for faster parsing

    private var cachedInt: Int = Int.MAX_VALUE

    fun getIntValue(): Int {
        // A value that really parses to Int.MAX_VALUE equals the marker, so it is parsed again on
        // every call; the result is still correct.
        if (cachedInt == Integer.MAX_VALUE) {
            cachedInt = NumberParser.parseInt(resolveValue())
        }
        return cachedInt
    }

    private var cachedFloat: Float = Float.MAX_VALUE

    fun getFloatValue(): Float {
        if (cachedFloat == java.lang.Float.MAX_VALUE) {
            cachedFloat = NumberParser.parseFloat(resolveValue())
        }
        return cachedFloat
    }

    private var cachedDouble: Double = Double.MAX_VALUE

    fun getDoubleValue(): Double {
        if (cachedDouble == java.lang.Double.MAX_VALUE) {
            cachedDouble = NumberParser.parseDouble(resolveValue())
        }
        return cachedDouble
    }

    private var cachedLong: Long = Long.MAX_VALUE

    fun getLongValue(): Long {
        if (cachedLong == java.lang.Long.MAX_VALUE) {
            cachedLong = NumberParser.parseLong(resolveValue())
        }
        return cachedLong
    }

    /**
     * StringTokenizer treats each delimiter character as a separator and skips empty tokens, so
     * "a; b ;;c" gives [a, b, c] after trimming. An empty value gives an empty list.
     */
    fun getValueAsList(delimiter: String = ";"): List<String> {
        return resolveValue().let { seq ->
            StringTokenizer(seq, delimiter).let { tokens ->
                arrayListOf<String>().also { list ->
                    while (tokens.hasMoreTokens()) {
                        tokens.nextToken().let { token ->
                            list.add(
                                token.trim { it <= ' ' }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * getValueAsList returns the same list only if no element is empty, contains a delimiter
     * character, or has leading or trailing whitespace.
     */
    fun setValueAsList(values: List<String>, delimiter: String = ";") {
        setValue(values.joinToString(delimiter))
    }

    /**
     * Create EditText preference.
     */
    override fun createPreference(host: SettingsScreen, group: PreferenceGroup): Preference {
        // onPreferenceCreated runs last, so subclasses see the input mode, text and listener
        // already set and may override them.
        return EditTextPreference(host).also {
            it.setInputMode(EditTextPreference.InputMode.TEXT)
            it.setTextValue(resolveValue())
            setupPreference(it, group)
            it.onPreferenceChangeListener = this
            onPreferenceCreated(it)
        }
    }

    override fun onValueUpdated() {
        // Resetting each cache to its marker makes every getter parse the new value on its next
        // call.
        cachedInt = Int.MAX_VALUE
        cachedFloat = Float.MAX_VALUE
        cachedDouble = Double.MAX_VALUE
        cachedLong = Long.MAX_VALUE
    }

    override fun bindCreators(creators: Creators, z: Boolean) {
        // Loads the stored string for key, passing defaultValue as the fallback argument.
        setValue(creators.getValue(key, defaultValue), false, z)
    }

    override fun attachCreators(creators : Creators) {
        creators.putValue(key, resolveValue())
    }

    override fun onPreferenceChange(
            preference: Preference,
            valueNew: Any
    ): Boolean {
        // The new value is converted with toString(), and the Boolean from setValue tells the
        // framework whether to accept the change.
        return setValue(valueNew.toString(), false, true)
    }

    /**
     * Do any additional setup on a created preference.
     */
    open fun onPreferenceCreated(
            editText: EditTextPreference
    ) {}
}
