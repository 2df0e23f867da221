package app

import androidx.compose.ui.text.input.EditingBuffer

/**
 * Defines a modification to be made on the text buffer.
 */
interface EditCommand {

    /**
     * Applies editing operations on the provided [EditingBuffer].
     *
     * @param buffer The EditingBuffer to be edited.
     */
    fun edit(buffer: EditingBuffer)
}
