/*
 * Wraps an Int touch type code; the two companion values take their codes from TouchTypeValues.
 */
package app

@JvmInline
value class TouchType internal constructor(private val value: Int) {

    /**
     * Matches by wrapped value, so any code other than the two companion values prints "Invalid".
     */
    override fun toString(): String {
        return when (this) {
            LongPress -> "LongPress"
            TextHandleMove -> "TextHandleMove"
            else -> "Invalid"
        }
    }

    companion object {
        val LongPress: TouchType
            get() = TouchType(TouchTypeValues.longPress())
        val TextHandleMove: TouchType
            get() = TouchType(TouchTypeValues.textHandleMove())
    }

}
