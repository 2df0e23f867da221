/*
 * Turns a JSONObject into an Android Bundle: nested objects become nested Bundles by recursion,
 * and every other value is handed to a converter looked up by its exact runtime class. JSON null
 * entries are dropped, and a value of an unregistered class, or an array holding a non-string,
 * throws IllegalArgumentException.
 */
package o

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

object BundleConverter {
    @JvmStatic
    fun toBundle(json: JSONObject): Bundle {
        val result = Bundle()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.get(key)
            // Keys whose value is JSONObject.NULL are skipped, so they are simply absent from the
            // resulting Bundle.
            if (value == JSONObject.NULL) continue
            if (value is JSONObject) {
                result.putBundle(key, toBundle(value))
                continue
            }
            // The map is keyed by the exact class, so any value whose class is not registered
            // below ends the whole conversion with an exception.
            val converter = converters[value.javaClass]
                ?: throw IllegalArgumentException("Unsupported type: ${value.javaClass}")
            converter.put(result, key, value)
        }
        return result
    }

    fun interface Converter {
        fun put(bundle: Bundle, key: String, value: Any)
    }

    private val converters = HashMap<Class<*>, Converter>().apply {
        put(Boolean::class.javaObjectType) { bundle, key, value -> bundle.putBoolean(key, value as Boolean) }
        put(Int::class.javaObjectType) { bundle, key, value -> bundle.putInt(key, value as Int) }
        put(Long::class.javaObjectType) { bundle, key, value -> bundle.putLong(key, value as Long) }
        put(Double::class.javaObjectType) { bundle, key, value -> bundle.putDouble(key, value as Double) }
        put(String::class.java) { bundle, key, value -> bundle.putString(key, value as String) }
        put(Array<String>::class.java) { _, _, _ -> throw IllegalArgumentException("Unexpected type from JSON") }
        put(JSONArray::class.java) { bundle, key, value ->
            val list = ArrayList<String>()
            val a = value as JSONArray
            val s = a.length()
            // An empty array still stores an empty list under the key; the do-while below assumes
            // at least one element.
            if (s == 0) {
                bundle.putStringArrayList(key, list)
            } else {
                var i = 0
                do {
                    // Every element must be a String; the first non-string element throws before
                    // this key is put, though keys converted earlier stay in the Bundle.
                    when (val item = a.get(i)) {
                        is String -> {
                            list.add(item)
                        }
                        else -> {
                            throw IllegalArgumentException("Unexpected type in an array: ${item.javaClass}")
                        }
                    }
                } while (++i < s)
                bundle.putStringArrayList(key, list)
            }
        }
    }
}
