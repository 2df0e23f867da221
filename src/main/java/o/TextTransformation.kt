/*
 * Declares a single-method conversion from rich text to TransformedText, with a default that
 * returns the text unchanged under an identity offset mapping.
 */
package o

import androidx.compose.ui.text.AnnotatedString as RichText
import androidx.compose.ui.text.input.OffsetMapping as TextOffsetMapping

fun interface TextTransformation {
    fun transform(idToken: RichText): TransformedText

    companion object Default {
        /**
         * One shared instance; create returns it on every call instead of allocating.
         */
        private val instance = TextTransformation { idToken -> transformIdentity(idToken) }

        fun create(): TextTransformation {
            return instance
        }

        private fun transformIdentity(idToken: RichText): TransformedText =
            TransformedText(idToken, TextOffsetMapping.Identity)
    }
}
