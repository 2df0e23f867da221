package o

import java.text.Normalizer

/**
 * Text helpers under the name the callers use. The checks are those of [StringUtils]; padding,
 * splitting and transliteration of single letters are added here.
 */
object StringHelper {

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = StringUtils.isNotEmpty(text)

    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = StringUtils.isValid(text)

    @JvmStatic
    fun isNotBlank(text: CharSequence?): Boolean = StringUtils.isNotBlank(text)

    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = StringUtils.hasText(text)

    @JvmStatic
    @JvmOverloads
    fun isEqual(text1: CharSequence?, text2: CharSequence?, ignoreCase: Boolean = false): Boolean =
        StringUtils.isEqual(text1, text2, ignoreCase)

    /** [text] with zeros put before it up to [length] characters ("7", 3 gives "007"). */
    @JvmStatic
    fun pad(text: String, length: Int): String = transliterator.pad(text, length)

    @JvmField
    val transliterator = Transliterator()

    @JvmField
    val splitter = Splitter()

    class Transliterator {

        /**
         * Latin letter [char] stands for: accents are taken off ("é" gives 'e'); null for a letter
         * with no plain Latin form.
         */
        fun transliterate(char: Char): Char? {
            if (char.code < 128) return char
            val decomposed = Normalizer.normalize(char.toString(), Normalizer.Form.NFD)
            val base = decomposed.firstOrNull() ?: return null
            return if (base.code < 128) base else null
        }

        /** [text] with zeros put before it up to [length] characters. */
        fun pad(text: String, length: Int): String = text.padStart(length, '0')
    }

    class Splitter {

        /**
         * Parts of [text] between the [separator]s; empty parts are kept only if [keepEmpty] is
         * set.
         */
        fun split(text: String, separator: Char, keepEmpty: Boolean): List<String> {
            val parts = text.split(separator)
            return if (keepEmpty) parts else parts.filter { it.isNotEmpty() }
        }
    }
}
