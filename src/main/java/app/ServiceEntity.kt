/*
 * Immutable record describing a web map service entry with its type, descriptive text, URL, health
 * history, rating and tags. Most fields have defaults, such as id -1, epoch Date(0), GREEN status
 * and DEAD last check, so only url is required. equals, hashCode and toString cover every field,
 * including the tag array by content.
 */
package app

import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity as ServiceType
import com.dradenia.android.wsLibrary.data.network.model.WMServiceCheck as CheckResult
import com.dradenia.android.wsLibrary.data.network.model.WMServiceStatus as ServiceStatus
import com.dradenia.android.wsLibrary.data.network.model.WsTag as ServiceTag
import java.util.Arrays
import java.util.Date

/**
 * Entity class for service records.
 */
internal class ServiceEntity(
        val id: Long = -1,
        val type: ServiceType = ServiceType.WMS,
        val title: String = "",
        val abstractText: String = "",
        val url: String,
        private val lastSeenAlive: Date = Date(0),
        val longTermStatus: ServiceStatus = ServiceStatus.GREEN,
        private val lastCheck: CheckResult = CheckResult.DEAD,
        val rating: Double = 0.toDouble(),
        val rated: Int = 0,
        val tags: Array<ServiceTag> = arrayOf()
) {

    /**
     * Arrays.toString is used because an array's own toString prints only its identity, not the
     * tags.
     */
    override fun toString(): String {
        return StringBuilder()
                .append("ServiceEntity [")
                .append("id: ")
                .append(id)
                .append(", type: ")
                .append(type)
                .append(", title: ")
                .append(title)
                .append(", abstract: ")
                .append(abstractText)
                .append(", url: ")
                .append(url)
                .append(", lastSeenAlive: ")
                .append(lastSeenAlive)
                .append(", longTermStatus: ")
                .append(longTermStatus)
                .append(", lastCheck: ")
                .append(lastCheck)
                .append(", rating: ")
                .append(rating)
                .append(", rated: ")
                .append(rated)
                .append(", tags: ")
                .append(Arrays.toString(tags))
                .append("]")
                .toString()
    }

    /**
     * Fields are compared in declaration order, and the method stops at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServiceEntity) return false
        if (id != other.id) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (abstractText != other.abstractText) return false
        if (url != other.url) return false
        if (lastSeenAlive != other.lastSeenAlive) return false
        if (longTermStatus != other.longTermStatus) return false
        if (lastCheck != other.lastCheck) return false
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the ==
        // operator on primitives.
        if (java.lang.Double.compare(rating, other.rating) != 0) return false
        if (rated != other.rated) return false
        // contentEquals compares the tags element by element, so two separately built arrays with
        // equal tags still match.
        return tags.contentEquals(other.tags)
    }

    /**
     * Uses the usual 31-multiplier chain over the same fields as equals, so equal entities always
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var result = java.lang.Long.hashCode(id)
        result = 31 * result + type.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + abstractText.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + lastSeenAlive.hashCode()
        result = 31 * result + longTermStatus.hashCode()
        result = 31 * result + lastCheck.hashCode()
        // Double.hashCode works on the bit pattern, which agrees with the Double.compare check in
        // equals for NaN and signed zero.
        result = 31 * result + java.lang.Double.hashCode(rating)
        result = 31 * result + rated
        // Arrays.hashCode mirrors contentEquals; hashing the array reference would break the
        // equals contract.
        result = 31 * result + Arrays.hashCode(tags)
        return result
    }
}
