package com.dradenia.android.library.core.utils.data

import android.util.Base64
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.Buffer
import retrofit2.converter.moshi.MoshiConverterFactory
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

object UtilsJsonK {

    const val DEFAULT_SIZE = 8

    /**
     * Date adapter for the UTC "yyyy-MM-dd'T'HH:mm:ss" format.
     */
    private val dateAdapter = MoshiAdapterDate(arrayOf("yyyy-MM-dd'T'HH:mm:ss"), TimeZone.getTimeZone("UTC"))

    /**
     * Global shortcut for Moshi configuration.
     */
    fun createConverterFactory(
            moshis: Array<Any> = emptyArray(),
            jsonAdapterFactories: Array<JsonAdapter.Factory> = emptyArray(),
            inD: Boolean = false
    ): MoshiConverterFactory {
        return MoshiConverterFactory.create(buildMoshi(moshis, jsonAdapterFactories, inD))
    }

    /** Converter of the default configuration (same as [createConverterFactory]). */
    fun read(): MoshiConverterFactory = createConverterFactory()

    /**
     * Global shortcut for Moshi configuration.
     */
    fun createConverterFactory(moshi: Moshi): MoshiConverterFactory {
        return MoshiConverterFactory.create(moshi)
    }

    /**
     * Shared Moshi instance with the default configuration.
     */
    private val defaultMoshi: Moshi by lazy { buildMoshi() }

    /**
     * Shared Moshi instance with the default configuration.
     */
    fun getMoshi(): Moshi {
        return defaultMoshi
    }

    /**
     * Parse [json] into an object of type [T] with the default configuration.
     */
    inline fun <reified T> fromJson(json: String): T? {
        return getMoshi().adapter(T::class.java).fromJson(json)
    }

    /**
     * Default builder of Moshi instance in app.
     * @param moshis optional custom Moshi adapters
     * @param jsonAdapterFactories optional custom JSON adapters
     * @param inD true to drop null values from parsed JSON maps
     * @return new Moshi instance
     */
    fun buildMoshi(
            moshis: Array<Any> = emptyArray(),
            jsonAdapterFactories: Array<JsonAdapter.Factory> = emptyArray(),
            inD: Boolean = false
    ): Moshi {
        // Order matters because Moshi consults adapters in the order added: caller adapters first,
        // then the null filter, then caller factories, and the Kotlin factory last as the fallback for anything
        // still unmatched.
        return Moshi.Builder().apply {
            // add custom adapters
            moshis.forEach { add(it) }

            // drop null values from parsed maps
            if (inD) {
                add(NullValuesFilterFactory())
            }

            // custom json adapters
            jsonAdapterFactories.forEach { add(it) }

            // fallback factory, added last
            add(KotlinJsonAdapterFactory())

        }.build()
    }

    /**
     * Filters out null [Map] values from parsed JSON before passing them to the next adapter.
     */
    class NullValuesFilterFactory : JsonAdapter.Factory {
        override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*> {
            // nextAdapter skips this factory, so the delegate is the next match and the lookup
            // does not recurse back here.
            val l = moshi.nextAdapter<Any>(this, type, annotations)
            return object : JsonAdapter<Any>() {
                override fun fromJson(reader: JsonReader): Any? {
                    // The whole value is read into a tree first. Only top-level map entries are
                    // filtered: {"a":null,"b":1} becomes {"b":1}, and nested maps are left as they
                    // are.
                    val v = reader.readJsonValue()
                    if (v is Map<*, *>) {
                        // LinkedHashMap keeps the original key order.
                        val n = LinkedHashMap<Any?, Any?>()
                        for (entry in v.entries) {
                            entry.value?.let {
                                n[entry.key] = entry.value
                            }
                        }
                        return l.fromJsonValue(n)
                    }
                    return l.fromJsonValue(v)
                }

                // Writing is passed straight through, so null values are not removed on output.
                override fun toJson(writer: JsonWriter, value: Any?) {
                    l.toJson(writer, value)
                }
            }
        }

    }

    /**
     * Qualifier for a [java.lang.String] that holds raw JSON data.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @JsonQualifier
    annotation class DataString


    /**
     * Class for understanding byte array as Base64-String value, so it can be
     * used directly in JSON model.
     */
    class MoshiAdapterByteArray {
        @ToJson
        fun toJson(data: ByteArray): String {
            // DEFAULT breaks the output into lines; decoding with DEFAULT accepts it again.
            return Base64.encodeToString(data, Base64.DEFAULT)
        }

        @FromJson
        fun fromJson(data: String): ByteArray {
            return Base64.decode(data, Base64.DEFAULT)
        }
    }

    /**
     * Class for handling dates as Strings in canonical JSON format.
     */
    class MoshiAdapterDate constructor(
            patterns: Array<String>,
            private val timeZone: TimeZone? = null
    ) {

        /**
         * Locale.ROOT keeps digits and symbols independent of the device locale. With no time zone
         * given, the default zone is used.
         */
        private val formats = patterns.map { pattern ->
            SimpleDateFormat(pattern, Locale.ROOT).apply {
                if (timeZone != null) {
                    this.timeZone = timeZone
                }
            }
        }

        @ToJson
        fun toJson(data: Date): String {
            // Output always uses the first pattern, so an empty pattern array fails here.
            return formats.first().format(data)
        }

        @FromJson
        fun fromJson(data: String): Date {
            var ex: Exception? = null
            for (formatter in formats) {
                try {
                    return formatter.parse(data)
                } catch (e: Exception) {
                    // The first failure is kept, so the reported error comes from the primary
                    // pattern.
                    if (ex == null) {
                        ex = e
                    }
                }
            }
            // The fallback is reached only when there are no patterns at all.
            throw ex ?: IllegalArgumentException("Unable to parse $data by any available formatter.")
        }
    }

    /**
     * Moshi converter between [java.util.UUID] and String.
     */
    class MoshiAdapterUuid {
        @ToJson
        fun toJson(uuid: UUID) = uuid.toString()

        @FromJson
        fun fromJson(uuid: String) = UUID.fromString(uuid)
    }

    /**
     * Convert DataString to String by wrapping it into object and Moshi generic string value
     * serializer.
     */
    class MoshiAdapterDataToString {
        @ToJson
        fun toJson(writer: JsonWriter, @DataString value: String) {
            // Passing a source writes the text as raw JSON without quoting, so "{\"a\":1}" is
            // emitted as the object {"a":1}.
            writer.value(Buffer().writeUtf8(value))
        }

        @DataString
        @FromJson
        fun fromJson(reader: JsonReader, stringAdapter: JsonAdapter<Any?>): String {
            // Any JSON value is read and serialized back to text. JSON null is replaced by a
            // string value first.
            return stringAdapter.toJson(reader.readJsonValue() ?: "")
        }
    }
}
