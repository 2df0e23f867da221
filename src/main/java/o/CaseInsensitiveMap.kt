package o

import java.util.Hashtable
import java.util.Locale

// Keys are stored lower-cased, so lookups ignore case.
class CaseInsensitiveMap<T> : Hashtable<String, T>() {

	override fun put(key: String, value: T): T? {
		return super.put(key.lowercase(Locale.ROOT), value)
	}

	override fun get(key: String?): T? {
		// Locale.ROOT keeps the lower-casing independent of the default locale. A null key looks
		// up "null".
		return super.get(key.toString().lowercase(Locale.ROOT))
	}
}
