package o

import app.WslServiceTag as Tag

/**
 * User data holding a rating and tags
 *
 * @property rating contains information about rating
 * @property tags contains information about tags
 */
class UserData(
    val rating: Int = 0,
    val tags: Array<Tag> = emptyArray()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is UserData) {
            if (rating != other.rating) return false
            if (!tags.contentEquals(other.tags)) return false

            return true
        }

        return false
    }

    /**
     * Array contents feed the hash, so rating 2 with no tags gives 31 * 2 + 1 = 63.
     */
    override fun hashCode(): Int {
        var result = rating
        result = 31 * result + tags.contentHashCode()
        return result
    }

    override fun toString(): String {
        // Tags print by content, not by array identity.
        return "WslServiceUserData(rating=$rating, tags=${tags.contentToString()})"
    }
}
