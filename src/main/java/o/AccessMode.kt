/*
 * Pairs each access mode with read and write flags; the four constants cover every combination of
 * the two.
 */
package o

enum class AccessMode(private val readEnabled: Boolean, private val writeEnabled: Boolean) {
    ENABLED(true, true),
    READ_ONLY(true, false),
    WRITE_ONLY(false, true),
    DISABLED(false, false);

    fun isReadEnabled(): Boolean {
        return this.readEnabled
    }

    fun isWriteEnabled(): Boolean {
        return this.writeEnabled
    }
}
