/*
 * Holds one panel's settings and gives value equality and hashing over all fourteen constructor
 * fields. flags, code and count are compared and hashed through helper functions rather than
 * directly.
 */
package o

class PanelSpec(
    val title: String,
    val items: List<PanelItem>,
    val count: Int,
    val leading: TimeSpan?,
    val scaleX: Float,
    val trailing: TimeSpan?,
    val scaleY: Float,
    val padding: Float,
    val flags: Int,
    val code: Int,
    val alpha: Float,
    val weight: Float,
    val offsetX: Float,
    val offsetY: Float
) : ComponentBase() {

    /**
     * Only an object of exactly the same class can match. Scalar fields are checked before items,
     * so the list comparison runs only when everything else already agrees.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val spec = other as PanelSpec
        if (title != spec.title) return false
        if (leading != spec.leading) return false
        if (scaleX != spec.scaleX) return false
        if (trailing != spec.trailing) return false
        if (scaleY != spec.scaleY) return false
        if (padding != spec.padding) return false
        // flags, code and count use helper comparisons, not ==, so hashCode below must use the
        // matching helper hashes to keep equal specs hashing alike.
        if (!ProductDetail.sameFlags(flags, spec.flags)) return false
        if (!CodeHelper.sameCode(code, spec.code)) return false
        if (alpha != spec.alpha) return false
        if (weight != spec.weight) return false
        if (offsetX != spec.offsetX) return false
        if (offsetY != spec.offsetY) return false
        if (!VoucherDetailResponse.sameCount(count, spec.count)) return false
        return items == spec.items
    }

    /**
     * Builds the usual 31-multiplier chain: h starts as title.hashCode(), and each later field
     * sets h to 31 * h plus its own hash, with floats taken by their raw bits.
     */
    override fun hashCode(): Int {
        var h = title.hashCode()
        h = 31 * h + items.hashCode()
        h = 31 * h + (leading?.hashCode() ?: 0)
        h = 31 * h + scaleX.toBits()
        h = 31 * h + (trailing?.hashCode() ?: 0)
        h = 31 * h + scaleY.toBits()
        h = 31 * h + padding.toBits()
        h = 31 * h + ProductDetail.hashOf(flags)
        h = 31 * h + CodeHelper.hashOf(code)
        h = 31 * h + alpha.toBits()
        h = 31 * h + weight.toBits()
        h = 31 * h + offsetX.toBits()
        h = 31 * h + offsetY.toBits()
        h = 31 * h + VoucherDetailResponse.countHash(count)
        return h
    }
}
