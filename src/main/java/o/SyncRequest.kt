/*
 * Holds a file with a label and a description, and compares by all three.
 */
package o

import java.io.File

class SyncRequest(
        val file: File,
        val label: CharSequence,
        val desc: CharSequence
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncRequest) return false

        if (file != other.file) return false
        // CharSequence equality follows the runtime class, so a String and a StringBuilder with
        // the same text compare unequal here.
        if (label != other.label) return false
        if (desc != other.desc) return false

        return true
    }

    override fun hashCode(): Int {
        var result = file.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + desc.hashCode()
        return result
    }

    override fun toString(): String {
        return "ModelInfo(file=$file, label=$label, desc=$desc)"
    }
}
