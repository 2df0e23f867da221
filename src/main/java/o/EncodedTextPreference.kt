/*
 * Keeps a text value encrypted in PreferenceStorage. If the parameter table holds a "peso" entry,
 * as the oldSeed constructor sets, AesKeyHelper encrypts with it. Otherwise AesCrypto uses key
 * bytes read from the static field initViewTreeOwners of a class returned by
 * ClassResolver.resolve, and the plaintext is first prefixed with AesKeyHelper.prefix() and "|".
 * load reverses whichever path save takes, and accepts the second form only when it splits into
 * exactly the prefix and one value. Empty values round-trip as "".
 */
package o

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.ViewConfiguration
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import com.dradenia.locus.core.R
import java.util.Hashtable

class EncodedTextPreference(name: Int, desc: Int, key: String, def: String, hashtable: Hashtable<String, String>? = null, creators: PreferenceStorage = PreferenceStorage.defaultStorage())
    : TextPreference(name, desc, key, def, hashtable, creators) {

    /**
     * Both secondary constructors pass R.string._empty as the name and the description.
     */
    constructor(key: String, def: String, creators: PreferenceStorage = PreferenceStorage.defaultStorage()) :
            this(R.string._empty, R.string._empty, key, def, creators = creators)
    constructor(key: String, def: String, oldSeed: String) :
            this(R.string._empty, R.string._empty, key, def, createParams(oldSeed))

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun load(creators: PreferenceStorage, skipSync: Boolean) {
        // A stored string that fails isValid goes to the else branch and becomes "", not the
        // default.
        val value2: String? = creators.get(storageKey(), defaultValue())
        if (StringUtils.isValid(value2)) {
            val peso: String = getEntry("peso")
            if (StringUtils.isValid(peso)) {
                val value: String = AesKeyHelper.decryptAESToString(peso, value2)
                // If decryption gives an invalid string, control falls through to the default at
                // the end.
                if (StringUtils.isValid(value)) {
                    setValue(value, false, skipSync)
                    return
                }
            } else {
                // the cipher key is read from a class resolved at runtime
                val i = 4 - (ViewConfiguration.getTouchSlop() shr 8)
                val c = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                // The field is read with get(null), so it must be static; if it is absent,
                // NoSuchFieldException propagates, as the @Throws declares.
                val plainText: String? = AesCrypto.decryptString(value2, (ClassResolver.resolve(i, c,
                        261 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>)
                        .getField("initViewTreeOwners").get(null) as ByteArray)
                if (StringUtils.isValid(plainText)) {
                    // Trailing empty parts are dropped. "P|secret" gives two parts, "P|" gives one
                    // and "P|a|b" gives three, so only the first can pass the check below.
                    val split: Array<String> = Regex("\\|").split(plainText!!, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (split.size == 2 && split[0] == AesKeyHelper.prefix()) {
                        setValue(split[1], false, skipSync)
                        return
                    }
                }
            }
        } else {
            setValue("", false, skipSync)
            return
        }
        // Every failed decode ends here with the default; in this class, this is the only setValue
        // call that passes true as the second argument.
        setValue(defaultValue(), true, skipSync)
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun save(creators: PreferenceStorage) {
        var value: String? = currentValue()
        // A current value that fails isValid is saved as "", which load reads back as "".
        if (StringUtils.isValid(value)) {
            val peso: String = getEntry("peso")
            if (StringUtils.isValid(peso)) {
                // No prefix is added on this path, matching load's "peso" branch, which uses the
                // decrypted text directly.
                value = AesKeyHelper.encryptAES(peso, value)
            } else {
                // the cipher key is read from a class resolved at runtime
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val i = 4 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                val c = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                val nanos = SystemClock.elapsedRealtimeNanos()
                // The prefix and separator let load confirm that a decryption produced the
                // expected layout before accepting it.
                value = AesCrypto.encryptString(AesKeyHelper.prefix() + "|" + value, (ClassResolver.resolve(i, c,
                        (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 260) as Class<*>)
                        .getField("initViewTreeOwners").get(null) as ByteArray)
            }
            creators.put(storageKey(), value)
            return
        }
        creators.put(storageKey(), "")
    }

    override fun configureEditText(pref: EditTextPreference) {
        pref.setMode(EditTextPreference.InputMode.IGNORE)
    }

    companion object {
        const val ZERO = 0

        /** Flag of this type of setting. */
        const val TYPE_FLAG: Int = 1 shl 4
        /**
         * Builds the table that the oldSeed constructor passes on, holding oldSeed under the
         * "peso" key that load and save look up with getEntry.
         */
        private fun createParams(oldSeed: String): Hashtable<String, String> {
            val h = Hashtable<String, String>()
            h.put("peso", oldSeed)
            return h
        }
    }

    /** Store [value] as the new value of this preference. */
    fun write(value: String) {
        // Uses the one-argument setValue overload, unlike load, which passes explicit flags.
        setValue(value)
    }
}
