/*
 * Models displayable text as a sealed hierarchy: plain strings, rich text with a map of inline
 * content, and text formatted from a string resource with typed placeholders. Formatted runs each
 * placeholder's formatter with its argument index. Placeholders that have content become marker
 * keys in the text and also keys of inlineContent, whose composable lambda draws what the
 * placeholder holds. upperCased either wraps converted text in a Rich with an empty map, or
 * returns text that has inline content unchanged after a reflective check that may throw. Rich,
 * Plain and the placeholder classes define equality over their own fields.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import android.graphics.ImageFormat
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

/**
 * inlineContent defaults to an empty map, which is what Plain relies on, while Formatted and Rich
 * supply their own.
 */
sealed class AnnotatedText(
    /**
     * The text to display, with the placeholders replaced.
     */
    val text: `NoThrowOutputStream$HiddenException`,
    /**
     * The mapping between placeholders & their inline content.
     */
    val inlineContent: Map<String, setItemViewCacheSize> = emptyMap(),
) {

    /**
     * Returns the upper-cased variant of this text.
     *
     * Text with [inlineContent] is returned as it is; if upper-casing would change it and the reflected
     * flag is set, an [IllegalArgumentException] is thrown instead.
     */
    fun upperCased(): AnnotatedText {
        // The final return pairs the converted text with an empty map, so text with inline content
        // is returned as it is to keep its content.
        if (inlineContent.isNotEmpty()) {
            // The check runs only when the MediaMetadataCompat() values of the converted and
            // original text differ; when they match, this is returned with no reflection at all.
            if (`NoThrowInputStream$HiddenException`.`MediaBrowserCompat$CustomActionResultReceiver`(text)
                    .MediaMetadataCompat() != text.MediaMetadataCompat()
            ) {
                // Resolves a class through EncodedClasses.resolve with arguments computed from
                // platform calls, then reads the static field named
                // MediaBrowserCompat$CustomActionResultReceiver; get(null) works only for a static
                // field.
                val flagOwner = (
                    EncodedClasses.resolve(
                        14 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 35,
                    ) as Class<*>
                    ).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                // Invokes the no-argument method RemoteActionCompatParcelizer of a second resolved
                // class on the field value read above.
                val flagSource = try {
                    (
                        EncodedClasses.resolve(
                            14 - View.MeasureSpec.getSize(0),
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            34 - Process.getGidForName(""),
                        ) as Class<*>
                        ).getMethod("RemoteActionCompatParcelizer").invoke(flagOwner)
                } catch (e: Throwable) {
                    // Exceptions thrown inside a reflectively invoked method arrive wrapped, so
                    // the cause is rethrown to let the underlying exception reach the caller; a
                    // throwable without a cause is rethrown itself.
                    throw e.cause ?: e
                }
                // The third reflective call must return a Boolean; a result of another type fails
                // the cast inside the try, and that exception is rethrown as it is.
                val failOnMismatch = try {
                    val length = (ViewConfiguration.getJumpTapTimeout() shr 16) + 12
                    val key = (TextUtils.indexOf("", '0') + 53182).toChar()
                    // The sign of this value picks 1, 0 or -1, which is added to 9 to form the
                    // last argument of resolve.
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    (
                        EncodedClasses.resolve(
                            length,
                            key,
                            (
                                if (convertQuartSecToDecDegrees > 0.0) {
                                    1
                                } else if (convertQuartSecToDecDegrees == 0.0) {
                                    0
                                } else {
                                    -1
                                }
                                ) + 9,
                        ) as Class<*>
                        ).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(flagSource) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Only a true flag turns the mismatch into an error; with false, text with inline
                // content is still returned unchanged.
                if (failOnMismatch) {
                    throw IllegalArgumentException("Text contains 'inlineContent', but 'value' is not upper-cased by default")
                }
            }
            return this
        }
        // Without inline content the converted text goes into a new Rich with an empty map, so the
        // result is a Rich even when this is Plain or Formatted.
        return Rich(`NoThrowInputStream$HiddenException`.`MediaBrowserCompat$CustomActionResultReceiver`(text), emptyMap())
    }

    /**
     * Arguments for the formatted [AnnotatedText].
     */
    sealed class Placeholder(
        val formatter: ((Int) -> kotlin.String)?,
        val hasContent: Boolean,
    ) {

        /**
         * Composable content placeholder.
         */
        class Content protected constructor() : Placeholder(null, false) {
            /**
             * The Compose content.
             */
            var content: ((Composer, Int) -> Unit)? = null
                /**
                 * The setter is private, so content can be assigned only from inside Content.
                 */
                private set

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Content) return false
                // Two Content placeholders are equal exactly when their content lambdas compare
                // equal.
                return content == other.content
            }

            override fun hashCode(): Int = content!!.hashCode()

            override fun toString(): kotlin.String = "Content(content=$content)"
        }

        /**
         * Drawable resource placeholder.
         * @param id The drawable resource id.
         */
        class IconRes(val id: Int) : Placeholder({ "%%%$it%%%" }, true) {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is IconRes) return false
                return id == other.id
            }

            // The hash is the id itself, which agrees with equals comparing only the id.
            override fun hashCode(): Int = id

            override fun toString(): kotlin.String = "IconRes(id=$id)"
        }

        /**
         * String placeholder.
         * @param string The value to replace.
         */
        class String(private val string: kotlin.String) : Placeholder({ string }, false) {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is String) return false
                return string == other.string
            }

            // The hash uses the wrapped string to match equals; the formatter handed to the
            // superclass ignores the index and returns this string.
            override fun hashCode(): Int = string.hashCode()

            override fun toString(): kotlin.String = "String(string=$string)"
        }
    }

    /**
     * Formats a string resource with the given [Placeholder]s.
     *
     * The formatting happens in the constructor.
     *
     * @param resId The string resource.
     * @param placeholders The arguments of the string resource.
     */
    class Formatted(
        resId: Int,
        vararg placeholders: Placeholder,
    ) : AnnotatedText(
        text = if (placeholders.none { it.hasContent }) {
            // Only string placeholders: the formatted string can be used as it is.
            `NoThrowOutputStream$HiddenException`(
                LocalizedStrings.format(
                    resId,
                    *placeholders
                        .mapIndexed { index, placeholder -> placeholder.formatter!!(index) }
                        .toTypedArray(),
                ),
            )
        } else {
            // Content placeholders are formatted as index markers, which are replaced by inline content.
            val contentKeys = placeholders.mapIndexedNotNull { index, placeholder ->
                placeholder.formatter!!(index).takeIf { placeholder.hasContent }
            }
            // Reached only when some placeholder has content; IconRes formats its index as a
            // marker, so index 2 gives %%%2%%%, and these markers form contentKeys.
            val builder = `NoThrowOutputStream$HiddenException`.read()
            // Every placeholder's formatter output is passed in argument order, so each marker
            // lands where its argument sits in the resource string.
            val plainText = LocalizedStrings.format(
                resId,
                *placeholders
                    .mapIndexed { index, placeholder -> placeholder.formatter!!(index) }
                    .toTypedArray(),
            )
            // Splitting on all markers gives one more part than there are markers when each occurs
            // once, and after part i the i-th key is written, so markers must appear in
            // placeholder order. Example: "Tap %%%0%%% now" splits into "Tap " and " now"; the key
            // follows "Tap ", while getOrNull(1) is null, so nothing follows " now".
            plainText.split(*contentKeys.toTypedArray()).forEachIndexed { index, part ->
                builder.write(part)
                val key = contentKeys.getOrNull(index)
                if (key != null) {
                    // The marker is passed as both arguments, and it equals the inlineContent key
                    // built below from the same formatter call on the same index.
                    setHasFixedSize.write(builder, key, key)
                }
            }
            // The result of IconCompatParcelizer on the builder becomes the text passed to the
            // superclass.
            builder.IconCompatParcelizer()
        },
        // Map generated content to placeholders for the previously generated string.
        inlineContent = placeholders
            .mapIndexedNotNull { index, placeholder ->
                (placeholder.formatter!!(index) to placeholder).takeIf { placeholder.hasContent }
            }
            .associate { (replacement, placeholder) ->
                replacement to setItemViewCacheSize(
                    DeleteManualContactsErrorException(
                        setPinchZoom.read(1),
                        setPinchZoom.read(1),
                        AddPropertiesErrorException.read.IconCompatParcelizer(),
                    ),
                    composableLambdaInstance(
                        712803373,
                        true,
                        { _: String, composer: Composer, changed: Int ->
                            if ((changed and 0x51) == 16 && composer.skipping) {
                                // When the changed flags masked with 0x51 equal 16 and the
                                // composer is skipping, the whole body is skipped and nothing is
                                // emitted.
                                composer.skipToGroupEnd()
                            } else {
                                // Only placeholders with hasContent get an entry, each keyed by
                                // its formatter(index) marker, and the placeholder captured by
                                // this lambda decides what that entry draws.
                                when (placeholder) {
                                    is Placeholder.IconRes -> {
                                        composer.RemoteActionCompatParcelizer(-1618754947)
                                        // The drawable is loaded by placeholder.id through
                                        // getFatVolumeId.read and handed, with the composer, to
                                        // onFailure.RemoteActionCompatParcelizer.
                                        onFailure.RemoteActionCompatParcelizer(
                                            getFatVolumeId.read(placeholder.id, composer, 0),
                                            null,
                                            null,
                                            getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`
                                                .`MediaBrowserCompat$SearchResultReceiver`(),
                                            composer,
                                            3128,
                                            4,
                                        )
                                        composer.MediaDescriptionCompat()
                                    }
                                    is Placeholder.Content -> {
                                        composer.RemoteActionCompatParcelizer(-1618754839)
                                        // The content is called with changed flags of 0, and it
                                        // must be non-null at this point or the force-unwrap
                                        // throws.
                                        placeholder.content!!(composer, 0)
                                        composer.MediaDescriptionCompat()
                                    }
                                    else -> {
                                        composer.RemoteActionCompatParcelizer(-1618754797)
                                        composer.MediaDescriptionCompat()
                                    }
                                }
                            }
                        },
                    ) as (String, Composer, Int) -> Unit,
                )
            },
    )

    /**
     * Rich text using inline content.
     */
    class Rich(
        private val richText: `NoThrowOutputStream$HiddenException`,
        private val content: Map<String, setItemViewCacheSize>,
    ) : AnnotatedText(richText, content) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Rich) return false
            // Two Rich values are equal only when both the text and the content map are equal.
            return richText == other.richText && content == other.content
        }

        // Combines the two hashes as text hash times 31 plus content hash, covering the same
        // fields that equals compares.
        override fun hashCode(): Int = richText.hashCode() * 31 + content.hashCode()

        override fun toString(): String = "RichString(text=$richText, content=$content)"
    }

    /**
     * Plain text.
     */
    class Plain(private val string: String) : AnnotatedText(`NoThrowOutputStream$HiddenException`(string)) {

        /**
         * Plain carries no inline content, so equality and hash depend only on the raw string.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Plain) return false
            return string == other.string
        }

        override fun hashCode(): Int = string.hashCode()

        /**
         * Prints in the same form as Placeholder.String, so Plain("a") gives String(string=a).
         */
        override fun toString(): String = "String(string=$string)"
    }
}
