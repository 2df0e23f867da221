package ui

import o.AddSecondaryEmailsErrorException
import o.ModifyTemplateErrorException
import o.`NoThrowOutputStream$HiddenException`
import o.TransferFolderErrorException
import o.getRefundedLoCoinMicros
import o.setItemViewCacheSize
import o.setMaxVisibleValueCount
import o.setOnSingleFlingListener
import java.util.HashMap

/**
 * map is stored exactly as passed in.
 */
class AnnotatedText private constructor(
    val builder: `NoThrowOutputStream$HiddenException`,
    val map: Map<String, setItemViewCacheSize>
) {

    class Builder {
        private val builder = `NoThrowOutputStream$HiddenException`.read()
        private val map = HashMap<String, setItemViewCacheSize>()

        /**
         * Create the text from everything appended so far.
         *
         * @return Created text with its inline content
         */
        fun build(): AnnotatedText {
            // The built text holds this builder's map itself, not a copy, so entries added by
            // later appends also appear in its map.
            return AnnotatedText(
                builder.IconCompatParcelizer(), map
            )
        }

        /**
         * Create the text content from everything appended so far.
         *
         * @return Created text content with its inline content
         */
        fun buildAllowed(): TextContent {
            return TextContent.Annotated(
                builder.IconCompatParcelizer(), map
            )
        }

        /**
         * Append another text together with its inline content.
         *
         * @param text text to append
         * @param lineSeparator separator placed before the text if something was already appended
         * @return This builder instance
         */
        fun appendBoundary(
            text: AnnotatedText,
            lineSeparator: String
        ): Builder {
            // The separator is written only when something is already appended and the separator
            // is non-empty. Unlike appendWith, an empty text still gets the separator.
            if (length > 0 && lineSeparator.isNotEmpty()) {
                builder.write(lineSeparator)
            }
            this.builder.read(text.builder)
            // Entries from the appended text replace existing entries with the same key.
            this.map.putAll(text.map)
            return this
        }

        /**
         * Append the string with the given resource id.
         *
         * @param text string resource id
         * @param lineSeparator separator placed before the text if something was already appended
         * @return This builder instance
         */
        fun appendVariable(
            text: Int,
            lineSeparator: String = ""
        ): Builder {
            // Same separator rule as append: nothing is written before the first piece or for an
            // empty separator.
            if (length > 0 && lineSeparator.isNotEmpty()) {
                builder.write(lineSeparator)
            }
            val read = StringResources.getString(text)
            builder.write(read)
            return this
        }

        /**
         * Append the given string.
         *
         * @param text text to append
         * @param lineSeparator separator placed before the text if something was already appended
         * @return This builder instance
         */
        fun append(
            text: String,
            lineSeparator: String = ""
        ): Builder {
            if (length > 0 && lineSeparator.isNotEmpty()) {
                builder.write(lineSeparator)
            }
            builder.write(text)
            return this
        }

        fun appendVariableWith(
            text: Int,
            textColor: Long = getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$SearchResultReceiver`(),
            background: Long = setMaxVisibleValueCount.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`(),
            fontWeight: AddSecondaryEmailsErrorException? = null,
            fontStyle: TransferFolderErrorException? = null,
            textDecoration: setOnSingleFlingListener? = null,
            lineSeparator: String = ""
        ): Builder {
            // The resource is resolved first, so an empty resolved string is skipped like any
            // other empty text.
            val read = StringResources.getString(text)
            return appendWith(
                read, textColor, background, fontWeight,
                fontStyle, textDecoration, lineSeparator
            )
        }

        /**
         * Append the given string in its own style. Empty text is ignored.
         *
         * @return This builder instance
         */
        fun appendWith(
            text: String,
            textColor: Long = getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$SearchResultReceiver`(),
            background: Long = setMaxVisibleValueCount.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`(),
            fontWeight: AddSecondaryEmailsErrorException? = null,
            fontStyle: TransferFolderErrorException? = null,
            textDecoration: setOnSingleFlingListener? = null,
            lineSeparator: String = ""
        ): Builder {
            // Empty text returns before the separator check, so an empty styled piece never leaves
            // a stray separator behind.
            if (text.isEmpty()) {
                return this
            }

            if (length > 0 && lineSeparator.isNotEmpty()) {
                builder.write(lineSeparator)
            }

            val style = ModifyTemplateErrorException(
                textColor,
                background,
                fontWeight,
                fontStyle,
                textDecoration = textDecoration
            )
            val annotationId = builder.IconCompatParcelizer(style)
            // The id returned for the style is handed back to builder.read even when write throws,
            // so every opening call here is always paired with a closing one.
            try {
                builder.write(text)
            } finally {
                builder.read(annotationId)
            }

            return this
        }

        /**
         * Every append checks this before writing a separator; zero means nothing has been
         * appended yet.
         */
        val length: Int
            get() = builder.write()
    }
}
