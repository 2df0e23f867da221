/*
 * Wraps named SharedPreferences stores in typed accessors: the runtime type of the default or
 * value picks the stored form, doubles are kept as long bits, byte arrays as encoded strings and
 * string lists as one ";"-joined string. Blank keys are logged and ignored, so reads return the
 * default and writes do nothing. The companion creates three stores once in init, which must run
 * before prefs, secPrefs or testPrefs are touched. A reset requested through requestReset clears
 * the stores during a later init.
 */
package o

import android.content.Context
import android.content.SharedPreferences
import java.util.StringTokenizer

class Settings private constructor(ctx: Context, name: String) {

	private val fileName: String
	private val preferences: SharedPreferences

	init {
		// Example: package "a.b" with name "preferences" gives the file "a.b_preferences".
		this.fileName = ctx.packageName + "_" + name
		preferences = ctx.getSharedPreferences(this.fileName, Context.MODE_PRIVATE)
	}

	fun prefs(): SharedPreferences {
		return preferences
	}

	/**
	 * The type of default decides which getter is used and how the result is cast; a type not
	 * listed throws.
	 */
	operator fun <T : Any> get(key: String, default: T): T {
		if (!isKeyValid(key)) {
			return default
		} else
			when (default) {
				is String ->
					return preferences.getString(key, default)!! as T
				is Float ->
					return preferences.getFloat(key, default) as T
				is Int ->
					return Integer.valueOf(preferences.getInt(key, default)) as T
				is Long ->
					return java.lang.Long.valueOf(preferences.getLong(key, default)) as T
				is Boolean ->
					return java.lang.Boolean.valueOf(preferences.getBoolean(key, default)) as T
				is Double ->
					// doubles are stored as their long bit pattern
					return java.lang.Double.valueOf(java.lang.Double.longBitsToDouble(preferences.getLong(key, java.lang.Double.doubleToLongBits(default)))) as T
				is ByteArray -> {
					// A missing or empty stored string yields the default rather than being
					// decoded.
					val s = preferences.getString(key, "") ?: ""
					return if (s.isEmpty()) default else ByteArrayCodec.decode(s)!! as T
				}
				else ->
					throw UnsupportedOperationException("Not yet implemented")
			}
	}

	fun put(key: String, value: Any) {

		if (!isKeyValid(key)) {
			return
		}

		val edit = preferences.edit()

		when (value) {
			is String -> {
				edit.putString(key, value)
			}
			is Float -> {
				edit.putFloat(key, value)
			}
			is Int -> {
				edit.putInt(key, value)
			}
			is Long -> {
				edit.putLong(key, value)
			}
			is Boolean -> {
				edit.putBoolean(key, value)
			}
			is Double -> {
				val longBitsToDouble = java.lang.Double.doubleToLongBits(value)
				edit.putLong(key, longBitsToDouble)
			}
			is ByteArray -> {
				val enc = ByteArrayCodec.encode(value)
				edit.putString(key, enc)
			}
			else -> {
				throw UnsupportedOperationException("Not yet implemented")
			}
		}

		// commit writes synchronously, so the value is stored when put returns; clear and remove
		// use apply instead.
		edit.commit()
	}

	fun put(key: String, value: ByteArray?) {

		if (!isKeyValid(key)) {
			return
		}

		// Null is logged and then stored as the encoding of an empty array.
		if (value == null) {
			report("SettingsEx", "setPrefByte($key, null), invalid 'value' parameter, set to 'empty'")
		}

		val a = value ?: byteArrayOf()
		val enc = ByteArrayCodec.encode(a)
		put(key, enc)
	}

	fun put(key: String, list: List<String>?) {

		if (!isKeyValid(key)) {
			return
		}

		// Example: ["a", "b"] is stored as "a;b", and null is stored as "", which getStringList
		// reads back as an empty list.
		val a = list ?: listOf()
		val join = a.joinToString(";")
		put(key, join)
	}


	fun clear(): Settings {
		preferences.edit().clear().apply()
		return this
	}

	operator fun contains(key: String): Boolean {
		val valid = isKeyValid(key)
		// The non-short-circuit and evaluates both sides, so a blank key is still logged here.
		return preferences.contains(key) and valid;
	}

	fun remove(key: String) {

		if (!isKeyValid(key)) {
			return
		}

		preferences.edit().remove(key).apply()
	}

	fun getBytes(key: String): ByteArray? {
		return getBytes(key, byteArrayOf())
	}

	/**
	 * Returns default for a blank key or an empty stored string; otherwise it returns the decoded
	 * stored text.
	 */
	fun getBytes(key: String, default: ByteArray): ByteArray? {

		if (!isKeyValid(key)) {
			return default
		}

		val enc = this[key, ""]

		if (enc.isEmpty()) {
			return default
		}

		return ByteArrayCodec.decode(enc)
	}

	fun getStringList(key: String): List<String> {

		val result = ArrayList<String>()

		if (!isKeyValid(key)) {
			return result
		}

		val get = this[key, ""]
		if (get.isEmpty()) {
			return result
		}
		val d = ";"
		// StringTokenizer skips empty tokens and each token is trimmed, so "a;; b " reads back as
		// ["a", "b"].
		val tokenizer = StringTokenizer(get, d)
		while (tokenizer.hasMoreTokens()) {
			val next = tokenizer.nextToken().trim { it <= ' ' }
			result.add(next)
		}

		return result
	}

	private fun isKeyValid(key: String): Boolean {
		if (key.isBlank()) {
			val msg = "$key"
			// The new exception is only there to carry a stack trace into the log.
			val ex = Exception()
			report(ex, "isKeyValid($msg), invalid input parameters!")
			return false
		}
		return true
	}

	override fun toString(): String {
		// Takes the text after the last underscore, so the store "a.b_preferences_sec" is shown as
		// "sec".
		val index = fileName.lastIndexOf("_")
		val name = fileName.substring(index + 1)
		return "SettingsEx [name: $name]"
	}

	companion object {
		const val LIMIT = 8

		/** Boolean resource (a build parameter) of this ID. */
		fun read(resId: Int): Boolean = ResourceUtils.getBoolean(resId)

		/**
		 * Reading any of these before init has run throws UninitializedPropertyAccessException.
		 */
		lateinit var prefs: Settings
		lateinit var secPrefs: Settings
		lateinit var testPrefs: Settings

		fun init(context: Context) {

			// Only the first call creates the stores; later calls, with any context, change
			// nothing.
			if (!this::prefs.isInitialized) {

				prefs = Settings(context, "preferences")
				secPrefs = Settings(context, "preferences_sec")
				testPrefs = Settings(context, "preferences_test")

				// a reset requested earlier is only performed when all three stores carry the flag
				val keyResetOnNextInit = "KEY_B_RESET_ON_NEXT_INIT"
				if (prefs[keyResetOnNextInit, false] && secPrefs[keyResetOnNextInit, false] &&
						testPrefs[keyResetOnNextInit, false]) {

					println("SettingsEx, performing reset")

					// Clearing also removes the reset flag, so the reset is done once.
					prefs.clear()
					secPrefs.clear()
					testPrefs.clear()

					println("SettingsEx, reset done")
				}
			}
		}

		/**
		 * Leaves testPrefs untouched.
		 */
		fun clearPrefs() {
			prefs.clear()
			secPrefs.clear()
		}

		/**
		 * Nothing is cleared here; init only acts while prefs is uninitialized, so the reset
		 * happens on an init that first creates the stores.
		 */
		fun requestReset() {
			val keyResetOnNextInit = "KEY_B_RESET_ON_NEXT_INIT"
			prefs.put(keyResetOnNextInit, true)
			secPrefs.put(keyResetOnNextInit, true)
			testPrefs.put(keyResetOnNextInit, true)
		}

		/** These settings, as Java callers reach them (Settings.instance.language()). */
		@JvmField
		val instance: Companion = this

		/** Code of the app's language, such as "en" (see [LanguageSettings.languageCode]). */
		fun language(): String = LanguageSettings.languageCode()
	}
}

/** Logs a problem of the settings store under [tag]. */
private fun report(tag: String, message: String) {
	app.Logger4.w(tag, message)
}

/** Logs a problem of the settings store with its cause. */
private fun report(e: Throwable, message: String) {
	app.Logger4.e(e, "SettingsEx", message)
}
