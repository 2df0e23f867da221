package o

import androidx.compose.ui.text.AnnotatedString

/**
 * Appends [alternateText] to the builder, annotated as inline content with [inlineContentId].
 *
 * @param inlineContentId id of the inline content
 * @param alternateText text used in place of the inline content, must not be empty
 */
fun AnnotatedString.Builder.addInlineContent(
    inlineContentId: String,
    alternateText: String
) {
    // Throws IllegalArgumentException on empty text.
    require(alternateText.length > 0) {
        "alternateText can't be an empty string."
    }
    // The annotation covers exactly the alternate text, and pop() closes it.
    pushStringAnnotation(tag = "androidx.compose.foundation.text.inlineContent", annotation = inlineContentId)
    append(alternateText)
    pop()
}
