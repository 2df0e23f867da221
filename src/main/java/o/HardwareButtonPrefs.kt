package o

import com.dradenia.locus.core.R

/**
 * Wrapper providing access to all preferences relating to expert mode.
 */
object HardwareButtonPrefs {

    /**
     * Each preference is created on first access rather than when the object loads. Kotlin's
     * default lazy is synchronized, so concurrent first reads still yield a single instance per
     * property. Only the preferences read in the init block are created eagerly with the object.
     */
    val boolPref1 by lazy { BooleanPref() }
    val boolPref2 by lazy { BooleanPref() }
    val boolPref3 by lazy { BooleanPref() }
    val boolPref4 by lazy { BooleanPref() }
    val floatPref1 by lazy { FloatPref() }
    val floatPref2 by lazy { FloatPref() }
    val floatPref3 by lazy { FloatPref() }
    val valuePref1 by lazy { ValuePref() }
    val boolPref5 by lazy { BooleanPref() }
    val valuePref2 by lazy { ValuePref() }
    val intPref1 by lazy { IntPref() }
    val boolPref6 by lazy { BooleanPref() }
    val valuePref3 by lazy { ValuePref() }
    val valuePref4 by lazy { ValuePref() }
    val valuePref5 by lazy { ValuePref() }
    val valuePref6 by lazy { ValuePref() }
    val valuePref7 by lazy { ValuePref() }
    val valuePref8 by lazy { ValuePref() }
    val valuePref9 by lazy { ValuePref() }
    val boolPref7 by lazy { BooleanPref() }
    val boolPref8 by lazy { BooleanPref() }
    val boolPref9 by lazy { BooleanPref() }
    val intPref2 by lazy { IntPref() }
    val boolPref10 by lazy { BooleanPref() }
    val boolPref11 by lazy { BooleanPref() }
    val boolPref12 by lazy { BooleanPref() }
    val boolPref13 by lazy { BooleanPref() }
    val boolPref14 by lazy { BooleanPref() }
    val intPref3 by lazy { IntPref() }
    val intPref4 by lazy { IntPref() }
    val valuePref10 by lazy { ValuePref() }
    val intPref5 by lazy { IntPref() }
    val boolPref15 by lazy { BooleanPref() }
    val valuePref11 by lazy { ValuePref() }
    val valuePref12 by lazy { ValuePref() }
    val valuePref13 by lazy { ValuePref() }
    val intPref6 by lazy { IntPref() }
    val intPref7 by lazy { IntPref() }
    val intPref8 by lazy { IntPref() }
    val intPref9 by lazy { IntPref() }
    val intPref10 by lazy { IntPref() }
    val longPref1 by lazy { LongPref() }
    val longPref2 by lazy { LongPref() }
    val boolPref16 by lazy { BooleanPref() }
    val boolPref17 by lazy { BooleanPref() }
    val boolPref18 by lazy { BooleanPref() }
    val valuePref14 by lazy { ValuePref() }
    val boolPref19 by lazy { BooleanPref() }
    val boolPref20 by lazy { BooleanPref() }
    val boolPref21 by lazy { BooleanPref() }
    private val privatePref1 by lazy { BooleanPref() }
    private val privatePref2 by lazy { BooleanPref() }
    val valuePref15 by lazy { ValuePref() }
    val intPref11 by lazy { IntPref() }
    val intPref12 by lazy { IntPref() }
    val intPref13 by lazy { IntPref() }
    val intPref14 by lazy { IntPref() }
    val intPref15 by lazy { IntPref() }
    val intPref16 by lazy { IntPref() }
    val valuePref16 by lazy { ValuePref() }
    val intPref17 by lazy { IntPref() }
    val intPref18 by lazy { IntPref() }
    val longPref3 by lazy { LongPref() }
    val longPref4 by lazy { LongPref() }
    val intPref19 by lazy { IntPref() }
    val intPref20 by lazy { IntPref() }
    val valuePref17 by lazy { ValuePref() }
    val longPref5 by lazy { LongPref() }
    val boolPref22 by lazy { BooleanPref() }
    val intPref21 by lazy { IntPref() }
    val intPref22 by lazy { IntPref() }
    val valuePref18 by lazy { ValuePref() }
    val boolPref23 by lazy { BooleanPref() }
    val boolPref24 by lazy { BooleanPref() }
    val valuePref19 by lazy { ValuePref() }
    val valuePref20 by lazy { ValuePref() }
    val valuePref21 by lazy { ValuePref() }
    private val privatePref3 by lazy { BooleanPref() }
    private val privatePref4 by lazy { BooleanPref() }
    val boolPref25 by lazy { BooleanPref() }
    val boolPref26 by lazy { BooleanPref() }
    val boolPref27 by lazy { BooleanPref() }
    val longPref6 by lazy { LongPref() }
    val intPref23 by lazy { IntPref() }
    val intPref24 by lazy { IntPref() }
    val intPref25 by lazy { IntPref() }
    val intPref26 by lazy { IntPref() }
    val intPref27 by lazy { IntPref() }
    val intPref28 by lazy { IntPref() }
    val intPref29 by lazy { IntPref() }
    val boolPref28 by lazy { BooleanPref() }
    val boolPref29 by lazy { BooleanPref() }
    val valuePref22 by lazy { ValuePref() }
    val boolPref30 by lazy { BooleanPref() }
    val boolPref31 by lazy { BooleanPref() }
    val boolPref32 by lazy { BooleanPref() }
    val boolPref33 by lazy { BooleanPref() }
    val boolPref34 by lazy { BooleanPref() }

    /**
     * Initialization block, applies stored flags to the label formatter.
     */
    init {
        // Runs once, on first access to this object. It forces creation of boolPref30 and
        // boolPref31 and copies their current values into LABEL_FORMATTER. Later changes to those
        // preferences are not pushed to the formatter by this block.
        LABEL_FORMATTER.primarySetting().set(boolPref30.get())
        LABEL_FORMATTER.secondarySetting().set(boolPref31.get())
        val logConfig = LogCategory.default
        // The debug tag and message are built only when the configured minimum level's priority is
        // at or below DEBUG's. This skips that work when debug output is filtered out anyway.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            // The null first argument means no throwable is attached to this message.
            TAG_LOGGER.logDebug(null,
                    LogFormatter.format(logConfig, "PrefsExpert"), "init finished")
        }
    }


    /* PREFERENCE HELPERS */

    /**
     * Full preference container for whole hardware button action preference.
     */
    private fun keyPrefix(keyId: Int, suffix: String, keyPair: ActionValues): ValuePref = HardwareButtonActionPref(
            keyId,
            R.string.pref_hardware_buttons_action_desc,
            "KEY_S_HARDWARE_BUTTONS_ACTION_" + suffix,
            keyPair.key()
    )
}
