package app

/**
 * Defines a modification to be made on the text buffer.
 */
interface EditCommand {

    /**
     * Applies editing operations on the provided [EditBuffer].
     *
     * @param buffer The EditBuffer to be edited.
     */
    fun edit(buffer: EditBuffer)
}
