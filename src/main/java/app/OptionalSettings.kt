/*
 * OptionalSettings groups fifteen independently nullable settings, and any of them can be left
 * unset. Two instances are equal when every field is equal, and hashCode folds the same fields so
 * that equal instances hash alike.
 */
package app
import o.TaskRunner

class OptionalSettings(
        val mediaItem: Host?,
        val rating: Resolver?,
        val extraBinder: Kind?,
        val description: TaskRunner?,
        val metadata: TaskRunner?,
        val customResult: TaskRunner?,
        val resultWrapper: TaskRunner?,
        val token: Effect.Factory?,
        val queueItem: Level?,
        val config: android.graphics.Bitmap.Config?,
        val primaryFlag: Boolean?,
        val secondaryFlag: Boolean?,
        val firstMode: Mode?,
        val secondMode: Mode?,
        val thirdMode: Mode?
) {

    /**
     * First an identity shortcut, then a type check, then a pairwise comparison of every field.
     * Kotlin's == treats two nulls as equal and a null against a non-null as unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is OptionalSettings &&
                mediaItem == other.mediaItem &&
                rating == other.rating &&
                extraBinder == other.extraBinder &&
                description == other.description &&
                metadata == other.metadata &&
                customResult == other.customResult &&
                resultWrapper == other.resultWrapper &&
                token == other.token &&
                queueItem == other.queueItem &&
                config == other.config &&
                primaryFlag == other.primaryFlag &&
                secondaryFlag == other.secondaryFlag &&
                firstMode == other.firstMode &&
                secondMode == other.secondMode &&
                thirdMode == other.thirdMode
    }

    /**
     * The hash is a 31-multiplier fold over the same fields, in declaration order, that equals
     * compares. A null field adds 0, and Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        // Example: if mediaItem hashes to 1 and rating hashes to 2, the result after two steps is
        // 1*31+2=33.
        var result = mediaItem?.hashCode() ?: 0
        result = 31 * result + (rating?.hashCode() ?: 0)
        result = 31 * result + (extraBinder?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (metadata?.hashCode() ?: 0)
        result = 31 * result + (customResult?.hashCode() ?: 0)
        result = 31 * result + (resultWrapper?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + (queueItem?.hashCode() ?: 0)
        result = 31 * result + (config?.hashCode() ?: 0)
        result = 31 * result + (primaryFlag?.hashCode() ?: 0)
        result = 31 * result + (secondaryFlag?.hashCode() ?: 0)
        result = 31 * result + (firstMode?.hashCode() ?: 0)
        result = 31 * result + (secondMode?.hashCode() ?: 0)
        result = 31 * result + (thirdMode?.hashCode() ?: 0)
        return result
    }
}
