/*
 * Holds four longs and returns one of them based on an enabled flag: select picks between first
 * and third, and selectAlt picks between second and fourth. equals and hashCode cover all four
 * values, so Compose can compare instances of this @Immutable class by value.
 */
package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

@Immutable
class SwitchableLongs(
    private val first: Long,
    private val second: Long,
    private val third: Long,
    private val fourth: Long
) {
    @Composable
    fun select(enabled: Boolean): Long {
        return if (enabled) first else third
    }

    @Composable
    fun selectAlt(enabled: Boolean): Long {
        return if (enabled) second else fourth
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SwitchableLongs) return false

        if (first != other.first) return false
        if (second != other.second) return false
        if (third != other.third) return false
        return fourth == other.fourth
    }

    /**
     * The hash combines the four fields in declaration order with multiplier 31, so instances that
     * are equal always hash alike.
     */
    override fun hashCode(): Int {
        var result = first.hashCode()
        result = 31 * result + second.hashCode()
        result = 31 * result + third.hashCode()
        result = 31 * result + fourth.hashCode()
        return result
    }
}
