package o

import com.dradenia.locus.core.R

/**
 * Base class for all YM keys.
 *
 * @property key key used for fetching the value
 * @property defValue to default value that is needed for string keys
 */
abstract class BaseKey<T> private constructor(
    val key: String,
    val defValue: Int) {

    /**
     * Basic implementation as String, value is always String.
     *
     * @param key basic key value
     * @param defValue default key value resource, used in case the fetched value is blank
     */
    open class StringKey(
        key: String,
        defValue: Int = R.string._empty) : BaseKey<String>(key, defValue) {

        /**
         * Get pure value of this key.
         */
        open fun getValue(): String = AppConfig.getInstance().getString(key).let {
            when {
                it.isBlank() -> null
                else -> it
            }
        } ?: defaultValue

        /**
         * Get default value ofYM key.
         */
        open val defaultValue: String
            get () {
                return ResourceHelper.getString(defValue)
            }
    }
}
