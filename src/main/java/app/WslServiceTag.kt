/*
 * Holds four string fields of a tag and gives it value semantics: its text form, hash and equality
 * all use id, label, icon and category.
 */
package app

class WslServiceTag(
    val id: String,
    val label: String,
    val icon: String,
    val category: String
) {
    override fun toString(): String {
        return "WslServiceTag(id=" + this.id + ", label=" + this.label + ", icon=" + this.icon + ", category=" + this.category + ")"
    }

    override fun hashCode(): Int {
        // Folds the hashes as ((id*31 + label)*31 + icon)*31 + category, so tags with equal fields
        // hash equally.
        return this.category.hashCode() + ((this.icon.hashCode() + ((this.label.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31)
    }

    /**
     * Compares the fields in declaration order and stops at the first mismatch; a reference to the
     * same instance returns true at once.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is WslServiceTag) {
            return false
        }
        val wslServiceTag = other
        if (this.id != wslServiceTag.id) {
            return false
        }
        if (this.label != wslServiceTag.label) {
            return false
        }
        if (this.icon != wslServiceTag.icon) {
            return false
        }
        if (this.category != wslServiceTag.category) {
            return false
        }
        return true
    }
}
